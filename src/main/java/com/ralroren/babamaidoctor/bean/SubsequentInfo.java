/*
 * Carries the service details of one follow-up visit: order and visit IDs, patient profile,
 * history and symptom text, status codes, prices and the order creation time. It can be filled
 * field by field through setters or built in one step from a SubjectRevisit record. That
 * constructor copies the IDs, prices, time and patient profile but leaves the allergy and disease
 * history, symptom, pictures, service ID and every status field null.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.babamaidoctor.db.entity.SubjectRevisit;

import java.io.Serializable;

/**
 * 复诊相关的服务信息
 */
public class SubsequentInfo implements Serializable{

	/**
	 * 复诊ID
	 */
	private String fuzhenId;
	
	/**
	 * 订单ID
	 */
	private String orderId;
	
	/**
	 * 过敏史
	 */
	private String allergicHistory;
	
	/**
	 * 既往病史
	 */
	private String diseaseHistory;
	
	/**
	 * 症状描述
	 */
	private String symptom;
	
	/**
	 * 患者姓名
	 */
	private String userName;
	
	/**
	 * 患者头像
	 */
	private String userHeadPic;
	
	/**
	 * 患者性别
	 */
	private String userSex;
	
	/**
	 * 患者年龄
	 */
	private String userAge;
	
	/**
	 * 患者UID
	 */
	private String uid;
	
	/**
	 * 服务复诊的消息UID;
	 */
	private String serviceId;
	
	/**
	 * 复诊问诊ID
	 */
	private String medicalId;
	
	/**
	 * 上次服务的问诊ID(只有复诊需要)
	 */
	private String lastMedicalId;
	
	/**
	 * 相关图片(当有图文服务的时候)
	 */
	private String pics;
	
	/**
	 * 复诊的状态  2 正常 1 未开始(未建立) 3，0 已过期，4 取消(这个不是服务消息的取消状态)
	 */
	private String fuzhenStatus;
	
	/**
	 * 服务消息的状态 是已完成还是 已取消
	 */
	private String orderStatus;
	
	/**
	 * No codes are documented for this status here; it is only stored and returned, and the
	 * SubjectRevisit constructor leaves it null.
	 */
	private String commentStatus;
	
	
	/**
	 * 复诊商品总价
	 */
	private Double goodsTotalPrice;
	
	/**
	 * 资金总价（复诊费用与资金费用的和）
	 */
	private Double totalPrice;
	
	/**
	 * 打赏金额
	 */
	private Double rewardPrice;
	
	/**
	 * 服务订单的创建时间
	 */
	private Long orderCreateTime;
	
	/**
	 * 构造方法
	 */
	public SubsequentInfo(){
		
	}
	
	/**
	 * Copies one SubjectRevisit into a new object, so the subject must be non-null because every
	 * line reads from it. Each of the three prices is passed through Double.valueOf and held as a
	 * Double. Status, history and symptom fields still need their setters after this call.
	 */
	public SubsequentInfo(SubjectRevisit subject){
		// The subject's ID is stored as fuzhenId; there is no separate subject ID field.
		this.fuzhenId = subject.getSubjectId();
		this.orderId = subject.getOrderId();
		this.orderCreateTime = subject.getOrderCreateTime();
		this.medicalId = subject.getMedicalId();
		this.lastMedicalId = subject.getLastMedicalId();
		this.goodsTotalPrice = Double.valueOf(subject.getGoodsTotalPrice());
		this.totalPrice = Double.valueOf(subject.getTotalPrice());
		this.rewardPrice = Double.valueOf(subject.getRewardPrice());
		// Patient fields map across under different names: age goes to userAge, the patient head
		// picture to userHeadPic, name to userName and sex to userSex.
		this.userAge = subject.getAge();
		this.userHeadPic = subject.getPatientHeadPic();
		this.userName = subject.getName();
		this.userSex = subject.getSex();
		this.uid = subject.getUid();
	}


	public String getFuzhenId() {
		return fuzhenId;
	}


	public void setFuzhenId(String fuzhenId) {
		this.fuzhenId = fuzhenId;
	}


	public String getOrderId() {
		return orderId;
	}


	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}


	public String getDiseaseHistory() {
		return diseaseHistory;
	}


	public void setDiseaseHistory(String diseaseHistory) {
		this.diseaseHistory = diseaseHistory;
	}


	public String getAllergicHistory() {
		return allergicHistory;
	}


	public void setAllergicHistory(String allergicHistory) {
		this.allergicHistory = allergicHistory;
	}


	public String getUid() {
		return uid;
	}


	public void setUid(String uid) {
		this.uid = uid;
	}


	public String getSymptom() {
		return symptom;
	}


	public void setSymptom(String symptom) {
		this.symptom = symptom;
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


	public String getPics() {
		return pics;
	}


	public String getUserAge() {
		return userAge;
	}


	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}


	/**
	 * Returns the raw status code as a String, for example "2", so comparisons need equals rather
	 * than ==.
	 */
	public String getFuzhenStatus() {
		return fuzhenStatus;
	}


	public void setFuzhenStatus(String fuzhenStatus) {
		this.fuzhenStatus = fuzhenStatus;
	}


	public String getOrderStatus() {
		return orderStatus;
	}


	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}


	public void setPics(String pics) {
		this.pics = pics;
	}


	public Double getGoodsTotalPrice() {
		return goodsTotalPrice;
	}


	public void setGoodsTotalPrice(Double goodsTotalPrice) {
		this.goodsTotalPrice = goodsTotalPrice;
	}


	public Double getRewardPrice() {
		return rewardPrice;
	}


	public void setRewardPrice(Double rewardPrice) {
		this.rewardPrice = rewardPrice;
	}


	public Double getTotalPrice() {
		return totalPrice;
	}


	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}


	public Long getOrderCreateTime() {
		return orderCreateTime;
	}


	public void setOrderCreateTime(Long orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}


	public String getLastMedicalId() {
		return lastMedicalId;
	}


	public void setLastMedicalId(String lastMedicalId) {
		this.lastMedicalId = lastMedicalId;
	}


	public String getMedicalId() {
		return medicalId;
	}


	public void setMedicalId(String medicalId) {
		this.medicalId = medicalId;
	}


	public String getServiceId() {
		return serviceId;
	}


	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}


	public String getCommentStatus() {
		return commentStatus;
	}


	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
	}



}
