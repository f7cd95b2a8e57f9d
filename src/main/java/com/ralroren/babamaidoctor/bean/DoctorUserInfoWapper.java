/*
 * Extends JSONBaseEntity with one DoctorUserInfo in obj. A fixed serialVersionUID keeps serialized
 * copies readable after fields are added.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class DoctorUserInfoWapper extends JSONBaseEntity {

    private static final long serialVersionUID = 1L;

    private DoctorUserInfo obj;

    public DoctorUserInfo getObj() {
        return obj;
    }

    public void setObj(DoctorUserInfo obj) {
        this.obj = obj;
    }

}
