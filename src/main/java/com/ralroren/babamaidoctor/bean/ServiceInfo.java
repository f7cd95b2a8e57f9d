package com.ralroren.babamaidoctor.bean;

/**
 * One service the doctor offers. serviceType "3" is 加号 and "2" is 问诊; serviceOnOff is
 * "1" when open and "2" when closed.
 */
public class ServiceInfo {

	private String serviceId;
	private String serviceType;
	private String serviceTitle;
	private String icon;
	private String guidePrice;
	private String price;
	private String serviceOnOff;

	public String getServiceId() {
		return serviceId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getServiceTitle() {
		return serviceTitle;
	}

	public String getIcon() {
		return icon;
	}

	public String getGuidePrice() {
		return guidePrice;
	}

	public String getPrice() {
		return price;
	}

	public String getServiceOnOff() {
		return serviceOnOff;
	}

}
