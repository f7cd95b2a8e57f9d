/*
 * Holds one follow-up visit (复诊) order as a plain bean that mirrors InquiryInfo field for field,
 * using fuzhenId and fuzhenStatus in place of the wenzhen pair and adding lastMedicalId for the
 * record of the earlier visit. Fields are read and written through getter/setter pairs. An
 * instance is either built empty and filled through setters, or copied from a SubjectRevisit.
 * Unlike the inquiry constructor, this one also leaves serviceId unset, so serviceId, the three
 * status fields, symptom, diseaseHistory, allergicHistory and pics stay null until their setters
 * run.
 */
package com.ralroren.babamaidoctor.db.entity;

public class SubsequentInfo {
	/**
	 * The SubjectRevisit constructor does not copy this, so it is null until setServiceId runs.
	 */
	private String serviceId;
	// 点评状态
	private String commentStatus;
	// 复诊状态
	private String fuzhenStatus;
	// 订单状态
	private String orderStatus;
	// 复诊ID
	private String fuzhenId;
	// 主诉信息
	private String symptom;
	// 订单号
	private String orderId;
	// 订单创建时间
	private Long orderCreateTime;
	// 病人的头像URL
	private String userHeadPic;
	// 商品总额
	private Double goodsTotalPrice;
	// 为病历编号
	private String medicalId;
	// 复诊上次的病历编号
	private String lastMedicalId;
	// 赏金
	private Double rewardPrice;
	// 订单金额
	private Double totalPrice;
	/**
	 * Taken from SubjectRevisit.getUid() by the copying constructor.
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
	public SubsequentInfo(){

	}
	/**
	 * Copies from the given SubjectRevisit, so a null argument throws NullPointerException at the
	 * first getter call. The subject id becomes fuzhenId, and the patient getters getAge,
	 * getPatientHeadPic, getName and getSex feed the user-prefixed fields.
	 */
	public SubsequentInfo(SubjectRevisit revisit){
		fuzhenId = revisit.getSubjectId();
		orderId = revisit.getOrderId();
		orderCreateTime = revisit.getOrderCreateTime();
		medicalId = revisit.getMedicalId();
		// Both record ids are copied, medicalId for this visit and lastMedicalId for the earlier
		// one, so callers can reach either record.
		lastMedicalId = revisit.getLastMedicalId();
		// Each price goes through Double.valueOf and is stored as a boxed Double. The three
		// amounts are kept independently, and nothing here derives one from another.
		goodsTotalPrice = Double.valueOf(revisit.getGoodsTotalPrice());
		totalPrice = Double.valueOf(revisit.getTotalPrice());
		rewardPrice = Double.valueOf(revisit.getRewardPrice());
		userAge = revisit.getAge();
		userHeadPic = revisit.getPatientHeadPic();
		userName = revisit.getName();
		userSex = revisit.getSex();
		uid = revisit.getUid();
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

	/**
	 * pics is never set by either constructor; only setPics, further down, fills it.
	 */
	public String getPics() {
		return pics;
	}

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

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

    /**
     * Filled by the SubjectRevisit constructor or by setLastMedicalId; null on an instance built
     * empty until the setter runs.
     */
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
