/*
 * Serializable data holder of four strings describing an area: an id, a code, a parent code and a
 * name. It has no logic, only plain getters and setters; parentCode and districtAreaCode are the
 * fields that relate one record to another.
 */
package com.ralroren.babamaidoctor.bean;

import java.io.Serializable;

public class AllCityInfo implements Serializable{

	private String districtAreaId;
	private String districtAreaCode;
	private String parentCode;
	private String districtAreaNameCn;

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
	
}
