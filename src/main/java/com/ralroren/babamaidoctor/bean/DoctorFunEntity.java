/*
 * Extends JSONBaseEntity with both a single DoctorFunInfo in obj and a list of them in list. Each
 * is set on its own, and either can be null.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;

import java.io.Serializable;
import java.util.List;

public class DoctorFunEntity extends JSONBaseEntity implements Serializable {
    /**
     * A fixed id keeps Java serialization from rejecting older copies just because fields were
     * added.
     */
    private static final long serialVersionUID = 1L;
    private DoctorFunInfo obj;
    private List<DoctorFunInfo> list;

    public DoctorFunInfo getObj() {
        return obj;
    }

    public void setObj(DoctorFunInfo obj) {
        this.obj = obj;
    }

    public List<DoctorFunInfo> getList() {
        return list;
    }

    public void setList(List<DoctorFunInfo> list) {
        this.list = list;
    }
}
