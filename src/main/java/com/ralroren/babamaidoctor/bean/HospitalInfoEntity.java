/*
 * Extends JSONBaseEntity with a list of HospitalInfo. The getter hands back the stored list
 * itself, so changes made through it affect this object.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class HospitalInfoEntity extends JSONBaseEntity {
    private List<HospitalInfo> list;

    public List<HospitalInfo> getList() {
        return list;
    }

    public void setList(List<HospitalInfo> list) {
        this.list = list;
    }
}
