package com.ralroren.ralroren.entity;

/**
 * Paging data of a list reply: the page returned, its size and whether another page follows.
 */
public class PageInfo {
    private int currPage;
    private int pageSize;
    private boolean hasNext;

    public int getCurrPage() {
        return currPage;
    }

    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
