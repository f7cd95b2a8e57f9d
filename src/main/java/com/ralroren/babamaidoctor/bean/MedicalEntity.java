/*
 * Extends JSONBaseEntity with a single CaseInfo in obj, which is null until setObj is called.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class MedicalEntity extends JSONBaseEntity {
    private CaseInfo obj;

    public CaseInfo getObj() {
        return obj;
    }

    public void setObj(CaseInfo obj) {
        this.obj = obj;
    }
}
