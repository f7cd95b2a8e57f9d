/*
 * Serializable data holder that carries an order's identifiers, its subject, timestamps, three
 * prices and the basic details of the user in one object. Ids, codes and user details are strings,
 * times are longs and prices are doubles, and every accessor simply reads or writes its field with
 * no checks or derived values.
 */
package com.ralroren.babamaidoctor.bean;

import java.io.Serializable;

public class CacheSubjectInfo implements Serializable{

	/**
	 * Fixing the UID at 1 keeps serialized instances readable after changes Java serialization
	 * treats as compatible, such as adding a field, but removing a field or changing its type
	 * still breaks reading.
	 */
	private static final long serialVersionUID = 1L;
	private String addAp;
	/**
	 * Like seckillTime and orderCreateTime, this is a long whose unit this class does not fix.
	 */
	private long addDate;
	private String hosiptal;
	private String lastMedicalId;
	private String mobile;
	
	private String orderId;
	private String orderCode;
	private String medicalId;
	private String goodsType;
	
	private String subjectId;
	private long seckillTime;
	
	private long orderCreateTime;
	
	/**
	 * Prices are doubles, so adding them can pick up binary rounding; 0.1 + 0.2 gives
	 * 0.30000000000000004, and values should be formatted before display.
	 */
	private double rewardPrice;
	private double goodsTotalPrice;
	/**
	 * totalPrice is stored as given; nothing here derives it from rewardPrice and goodsTotalPrice.
	 */
	private double totalPrice;
	
	//用户的基本信息
	private String uid;
	private String userName;
	private String userHeadPic;
	private String userSex;
	/**
	 * userAge is text, like the other user fields, so numeric use needs parsing.
	 */
	private String userAge;

	public String getMobile() {
		return mobile;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getLastMedicalId() {
		return lastMedicalId;
	}

	public void setLastMedicalId(String lastMedicalId) {
		this.lastMedicalId = lastMedicalId;
	}

	public String getHosiptal() {
		return hosiptal;
	}

	public void setHosiptal(String hosiptal) {
		this.hosiptal = hosiptal;
	}

	public long getAddDate() {
		return addDate;
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}

	public String getAddAp() {
		return addAp;
	}

	public void setAddAp(String addAp) {
		this.addAp = addAp;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getMedicalId() {
		return medicalId;
	}

	public void setMedicalId(String medicalId) {
		this.medicalId = medicalId;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public long getSeckillTime() {
		return seckillTime;
	}

	public void setSeckillTime(long seckillTime) {
		this.seckillTime = seckillTime;
	}

	public long getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(long orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public double getRewardPrice() {
		return rewardPrice;
	}

	public void setRewardPrice(double rewardPrice) {
		this.rewardPrice = rewardPrice;
	}

	public double getGoodsTotalPrice() {
		return goodsTotalPrice;
	}

	public void setGoodsTotalPrice(double goodsTotalPrice) {
		this.goodsTotalPrice = goodsTotalPrice;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHeadPic() {
		return userHeadPic;
	}

	public void setUserHeadPic(String userHeadPic) {
		this.userHeadPic = userHeadPic;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}


}
