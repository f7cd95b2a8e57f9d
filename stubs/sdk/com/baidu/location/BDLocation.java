// Stand-in for the location SDK's location (the real SDK cannot be had).
package com.baidu.location;

/**
 * One location's address parts.
 */
public class BDLocation {

	private final String province;
	private final String city;
	private final String district;
	private final String cityCode;

	public BDLocation(String province, String city, String district, String cityCode) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.cityCode = cityCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getCityCode() {
		return cityCode;
	}
}
