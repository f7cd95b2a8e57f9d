/*
 * Holds one area record as nine String properties with plain getters and setters, and can be
 * written out with Java object serialization. No setter checks or converts its input. Every field
 * starts as null and keeps whatever string it is given, including an empty one.
 */
package com.ralroren.babamaidoctor.bean;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so the JVM computes one from the class shape. Adding,
 * removing or retyping a field changes that id, and older serialized copies then fail to
 * deserialize.
 */
public class CityAreaInfo implements Serializable {
    private String districtAreaId;
    private String districtAreaCode;
    private String parentCode;
    private String districtAreaNameCn;
    private String districtAreaNameEn;
    private String indexKey;
    /**
     * userStatus, status and isValid are free-form strings. Nothing here limits them to set values
     * or ties one to another.
     */
    private String userStatus;
    private String status;
    private String isValid;

    public String getDistrictAreaId() {
        return districtAreaId;
    }

    public void setDistrictAreaId(String districtAreaId) {
        this.districtAreaId = districtAreaId;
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
