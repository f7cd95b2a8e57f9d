/*
 * Plain bean for a user's profile: name, phone, province, city and country ids, and address. Every
 * field is a string with one getter and one setter, and none of them checks its value.
 */
package com.ralroren.ralroren.entity;

public class GetUserInFoOut {
	private String username;
	private String phone;
	/**
	 * The region ids are kept as strings rather than numbers, so they are passed on exactly as
	 * given.
	 */
	private String provinceId;
	private String cityId;
	private String countryId;
	private String address;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
