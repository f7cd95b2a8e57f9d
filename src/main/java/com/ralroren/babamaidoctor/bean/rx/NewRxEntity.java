/*
 * Adds a consultation ID, a user ID and a drugs price to the fields inherited from
 * RxOrderEntitySel. The price is kept as a String, so no parsing or rounding happens here.
 */
package com.ralroren.babamaidoctor.bean.rx;

public class NewRxEntity extends RxOrderEntitySel{
	private String wenzhenId;
	private String userId;
	private String drugsPrice;
	public String getWenzhenId() {
		return wenzhenId;
	}
	public void setWenzhenId(String wenzhenId) {
		this.wenzhenId = wenzhenId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDrugsPrice() {
		return drugsPrice;
	}
	public void setDrugsPrice(String drugsPrice) {
		this.drugsPrice = drugsPrice;
	}
	
}
