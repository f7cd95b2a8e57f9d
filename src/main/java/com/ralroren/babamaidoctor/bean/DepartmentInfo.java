package com.ralroren.babamaidoctor.bean;

/**
 * One department of a hospital, offered in the registration screens.
 */
public class DepartmentInfo {

	private String hospitalDepartmentId;
	private String name;

	public String getHospitalDepartmentId() {
		return hospitalDepartmentId;
	}

	public String getName() {
		return name;
	}

}
