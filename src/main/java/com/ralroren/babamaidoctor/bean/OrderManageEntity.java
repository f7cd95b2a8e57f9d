/*
 * Extends JSONBaseEntity with a list of OrderManageInfo. The field is package-private, so classes
 * in this package can change it without calling the setter.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class OrderManageEntity extends JSONBaseEntity {
    List<OrderManageInfo> list ;

    public List<OrderManageInfo> getList() {
        return list;
    }

    public void setList(List<OrderManageInfo> list) {
        this.list = list;
    }
}
