package com.ralroren.babamaidoctor.bean;

/**
 * One hospital of a city, offered in the registration screens.
 */
public class HospitalInfo {

	private String hospitalId;
	private String name;

	public String getHospitalId() {
		return hospitalId;
	}

	public String getName() {
		return name;
	}

}
