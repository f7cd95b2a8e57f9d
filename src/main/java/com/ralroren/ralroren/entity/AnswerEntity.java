package com.ralroren.ralroren.entity;

import java.util.List;

/**
 * Reply with one page of the doctor's answers in list and the paging data in page.
 */
public class AnswerEntity extends JSONBaseEntity {
    private List<AnswerInfo> list;
    private PageInfo page;

    public List<AnswerInfo> getList() {
        return list;
    }

    public void setList(List<AnswerInfo> list) {
        this.list = list;
    }

    public PageInfo getPage() {
        return page;
    }

    public void setPage(PageInfo page) {
        this.page = page;
    }
}
