package com.ralroren.babamaidoctor.bean;

/**
 * One school of a city, offered in the student registration screens.
 */
public class SchoolInfo {

	private String schoolId;
	private String name;

	public String getSchoolId() {
		return schoolId;
	}

	public String getName() {
		return name;
	}

}
