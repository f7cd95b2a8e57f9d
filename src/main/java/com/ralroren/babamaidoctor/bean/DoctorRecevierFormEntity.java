package com.ralroren.babamaidoctor.bean;

/**
 * One receiver form row of the home list: patient name, sex and age, price and state, all as
 * shown.
 */
public class DoctorRecevierFormEntity {

	private String name;
	private String sex;
	private String age;
	private String price;
	private String state;

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getPrice() {
		return price;
	}

	public String getState() {
		return state;
	}

}
