/*
 * Extends JSONBaseEntity with one CityAreaInfo in obj and a separate areaName string. The two are
 * set on their own, so areaName need not match any name inside obj.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class CityAreaInfoEntity extends JSONBaseEntity {
    private CityAreaInfo obj;

    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public CityAreaInfo getObj() {
        return obj;
    }

    public void setObj(CityAreaInfo obj) {
        this.obj = obj;
    }
}
