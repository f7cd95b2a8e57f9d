/*
 * A serializable bean for one patient's profile: identity, contact details, birthday, medical
 * histories and status. The class has no logic of its own. Each getter returns the field its
 * setter wrote, and no value is checked or converted. Fields declared as primitive int
 * (patientSex, relationship, isValid) read 0 until they are set, while the boxed and String fields
 * read null.
 */
package com.ralroren.babamaidoctor.bean;

import java.io.Serializable;

public class PatientInfo implements Serializable {
	/**
	 * Java serialization compares this id. If it is changed, instances serialized before the
	 * change fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String patientHeadPic;
	/**
	 * patientId : 就诊人主键Id uid : 创建该就诊人的用户id patientName : 就诊人名称 patientBirthday : 就诊人出生日期
	 * allergicHistory: allergicHistory patientMobile : 就诊人手机号
	 * idCard : 就诊人身份证号
	 * 
	 */

	private String patientId;

	private String uid;

	private String patientName;

	/**
	 * This is a boxed Long, so it is null until it is set. Unboxing a null birthday into a long
	 * throws NullPointerException.
	 */
	private Long patientBirthday;

	private String allergicHistory;

	public String getPatientHeadPic() {
		return patientHeadPic;
	}

	public void setPatientHeadPic(String patientHeadPic) {
		this.patientHeadPic = patientHeadPic;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public Long getPatientBirthday() {
		return patientBirthday;
	}

	public void setPatientBirthday(Long patientBirthday) {
		this.patientBirthday = patientBirthday;
	}

	public String getAllergicHistory() {
		return allergicHistory;
	}

	public void setAllergicHistory(String allergicHistory) {
		this.allergicHistory = allergicHistory;
	}

	public String getPatientMobile() {
		return patientMobile;
	}

	public void setPatientMobile(String patientMobile) {
		this.patientMobile = patientMobile;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	/**
	 * May return null when no status was set. Assigning the result to a primitive short then
	 * throws NullPointerException.
	 */
	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	private String patientMobile;

	private String idCard;
	
	private String diseaseHistory;

	private Short status;
	
	
	

	public String getDiseaseHistory() {
		return diseaseHistory;
	}

	public void setDiseaseHistory(String diseaseHistory) {
		this.diseaseHistory = diseaseHistory;
	}


	// 性别
	private int patientSex;

	// 与创建者的关系
	private int relationship;

	// 是否有效
	private int isValid;

	/**
	 * Returns 0 when the field was never set, because int cannot hold null. Callers cannot tell
	 * "unset" apart from a stored 0.
	 */
	public int getPatientSex() {
		return patientSex;
	}

	public void setPatientSex(int patientSex) {
		this.patientSex = patientSex;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	/**
	 * Unlike AskAnswerInfo, where isValid is a String, the flag here is an int that defaults to 0.
	 */
	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

}
