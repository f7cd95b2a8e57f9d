/*
 * Extends JSONBaseEntity with a single IMStatusInfo held in obj, which is null until setObj is
 * called.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class IMStatusInfoEntity extends JSONBaseEntity{
    private IMStatusInfo obj;

    public IMStatusInfo getObj() {
        return obj;
    }

    public void setObj(IMStatusInfo obj) {
        this.obj = obj;
    }
}
