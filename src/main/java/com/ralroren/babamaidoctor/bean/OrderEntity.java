/*
 * Extends JSONBaseEntity with a list of OrderInfo4show entries and a PageInfo. Both are set and
 * read separately, and nothing here checks that the list matches the page.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;
import com.ralroren.babamaidoctor.bean.rx.OrderInfo4show;

import java.util.List;

public class OrderEntity extends JSONBaseEntity {

    private List<OrderInfo4show> list;
    private PageInfo page;

    public PageInfo getPage() {
        return page;
    }

    public List<OrderInfo4show> getList() {
        return list;
    }

    public void setList(List<OrderInfo4show> list) {
        this.list = list;
    }

    public void setPage(PageInfo page) {
        this.page = page;
    }
}
