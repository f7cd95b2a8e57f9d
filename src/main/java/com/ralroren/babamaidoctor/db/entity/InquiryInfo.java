/*
 * Holds one consultation (问诊) order as a plain bean: order identifiers, three prices, creation
 * time, patient profile and medical-history fields, each read and written through its own
 * getter/setter pair. An instance comes either from the no-arg constructor and is then filled
 * field by field through setters, or from the SubjectInquiry constructor, which copies the order,
 * price and patient fields in one step. That constructor never touches the three status fields,
 * symptom, diseaseHistory, allergicHistory or pics, so they stay null until their setters run.
 */
package com.ralroren.babamaidoctor.db.entity;

public class InquiryInfo {
	/**
	 * Copied from SubjectInquiry.getServiceId() by the copying constructor; otherwise set only
	 * through setServiceId.
	 */
	private String serviceId;
	// 点评状态
	private String commentStatus;
	// 问诊状态
	private String wenzhenStatus;
	// 订单状态
	private String orderStatus;

	// 问诊ID
	private String wenzhenId;
	// 主诉信息
	private String symptom;
	// 订单号
	private String orderId;
	// 订单创建时间
	private Long orderCreateTime;
	// 病人的头像
	private String userHeadPic;
	// 商品总额
	private Double goodsTotalPrice;
	// 为病历编号
	private String medicalId;
	// 赏金
	private Double rewardPrice;
	// 订单金额
	private Double totalPrice;
	/**
	 * Taken from SubjectInquiry.getUid() and kept as a string like the other identifiers.
	 */
	private String uid;
	// 病例
	// 用户姓名
	private String userName;
	// 性别
	private String userSex;
	// 年龄
	private String userAge;
	// 既往病史
	private String diseaseHistory;
	// 过敏史
	private String allergicHistory;
	// 相关检验检查结果图片
	private String pics;
	/**
	 * Leaves every field null; callers fill the bean afterwards through the setters.
	 */
	public InquiryInfo(){

	}
	/**
	 * Copies from the given SubjectInquiry, so a null argument throws NullPointerException at the
	 * first getter call. The subject id becomes wenzhenId, and the patient getters
	 * getPatientHeadPic, getAge, getName and getSex feed the user-prefixed fields.
	 */
	public InquiryInfo(SubjectInquiry subjectInquiry){
		wenzhenId = subjectInquiry.getSubjectId();
        orderId = subjectInquiry.getOrderId();
		orderCreateTime = subjectInquiry.getOrderCreateTime();
		// Each price goes through Double.valueOf so it is stored as a boxed Double.
		// goodsTotalPrice, rewardPrice and totalPrice are held independently, and no relation
		// between them is computed here.
		goodsTotalPrice = Double.valueOf(subjectInquiry.getGoodsTotalPrice());
		medicalId = subjectInquiry.getMedicalId();
		rewardPrice = Double.valueOf(subjectInquiry.getRewardPrice());
		serviceId = subjectInquiry.getServiceId();
		totalPrice = Double.valueOf(subjectInquiry.getTotalPrice());
		uid = subjectInquiry.getUid();
		userHeadPic = subjectInquiry.getPatientHeadPic();
		userAge = subjectInquiry.getAge();
		userName = subjectInquiry.getName();
		userSex = subjectInquiry.getSex();
	}
	/**
	 * Neither constructor fills commentStatus, so this returns null unless setCommentStatus has
	 * been called.
	 */
	public String getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getWenzhenStatus() {
		return wenzhenStatus;
	}

	public void setWenzhenStatus(String wenzhenStatus) {
		this.wenzhenStatus = wenzhenStatus;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getWenzhenId() {
		return wenzhenId;
	}

	public void setWenzhenId(String wenzhenId) {
		this.wenzhenId = wenzhenId;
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

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getPics() {
		return pics;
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

	/**
	 * Returned exactly as SubjectInquiry supplied it; this class does no unit conversion.
	 */
	public Long getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(Long orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public String getUid() { return uid; }

	public void setUid(String uid) { this.uid = uid; }

	public String getMedicalId() {
		return medicalId;
	}

	public void setMedicalId(String medicalId) {
		this.medicalId = medicalId;
	}
}
