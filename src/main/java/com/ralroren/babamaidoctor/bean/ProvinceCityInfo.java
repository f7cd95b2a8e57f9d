/*
 * Holds an area record with the same nine String fields as CityAreaInfo, except that the id is
 * named districtAreaIddistrictAreaId. Instances are Serializable. The accessors only read or
 * write, so every field defaults to null and accepts any string.
 */
package com.ralroren.babamaidoctor.bean;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so the JVM computes one from the class shape, and
 * changing the fields breaks reading older serialized copies.
 */
public class ProvinceCityInfo implements Serializable {
    private  String districtAreaIddistrictAreaId;

    private String districtAreaCode;
    private String parentCode;
    private String districtAreaNameCn;
    private String districtAreaNameEn;

    private String indexKey;

    private String userStatus;

    private String status;

    /**
     * isValid, status and userStatus are unchecked strings with no values enforced here.
     */
    private String isValid;

    /**
     * The bean property here is districtAreaIddistrictAreaId, not districtAreaId, so name-based
     * copying between this class and CityAreaInfo does not carry the id across.
     */
    public String getDistrictAreaIddistrictAreaId() {
        return districtAreaIddistrictAreaId;
    }

    public void setDistrictAreaIddistrictAreaId(String districtAreaIddistrictAreaId) {
        this.districtAreaIddistrictAreaId = districtAreaIddistrictAreaId;
    }

    public String getDistrictAreaCode() {
        return districtAreaCode;
    }

    public void setDistrictAreaCode(String districtAreaCode) {
        this.districtAreaCode = districtAreaCode;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getDistrictAreaNameCn() {
        return districtAreaNameCn;
    }

    public void setDistrictAreaNameCn(String districtAreaNameCn) {
        this.districtAreaNameCn = districtAreaNameCn;
    }

    public String getDistrictAreaNameEn() {
        return districtAreaNameEn;
    }

    public void setDistrictAreaNameEn(String districtAreaNameEn) {
        this.districtAreaNameEn = districtAreaNameEn;
    }

    public String getIndexKey() {
        return indexKey;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }
}
