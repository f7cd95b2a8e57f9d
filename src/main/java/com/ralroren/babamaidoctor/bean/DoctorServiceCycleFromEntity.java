/*
 * Extends JSONBaseEntity with a list of DoctorServiceCycleFromInfo entries. The list is null until
 * set, and the getter returns the stored reference itself.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class DoctorServiceCycleFromEntity extends JSONBaseEntity {

    private List<DoctorServiceCycleFromInfo> list;

    public List<DoctorServiceCycleFromInfo> getList() {
        return list;
    }

    public void setList(List<DoctorServiceCycleFromInfo> list) {
        this.list = list;
    }
}
