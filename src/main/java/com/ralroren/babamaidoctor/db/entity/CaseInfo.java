package com.ralroren.babamaidoctor.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "case_info")
public class CaseInfo {
	/* 病历id：每条病人入院记录拥有唯一的caseId */
	@DatabaseField(id = true)
	private String caseId;
	/* 病例表格填写-症状描述，主要抱怨 */
	@DatabaseField
	private String symptom;
	/* 病例表格填写-病史记录 */
	@DatabaseField
	private String diseaseHistory;
	/* 病例表格填写-过敏史 */
	@DatabaseField
	private String allergicHistory;
	/* 病例表格填写-病例描述 */
	@DatabaseField
	private String caseDesc;
	/* 病例表格填写-检查照片上传 */
	@DatabaseField
	private String casePics;
	/* 病例表格填写-诊断结论 */
	@DatabaseField
	private String conclusion;
	/* 病例表格填写-病患id */
	@DatabaseField
	private String patientId;
	/* 病例表格填写-病患姓名 */
	@DatabaseField
	private String patientName;
	/* 病例表格填写-病患年龄 */
	@DatabaseField
	private String patientAge;
	/* 病例表格填写-医生id */
	@DatabaseField
	private String did;
	/* 病例表格填写-病人性别 */
	@DatabaseField
	private String patientSex;
	/* 病例表格填写-创建时间 */
	@DatabaseField
	private long createTime;
	/* 病例表格填写-创建人 */
	@DatabaseField
	private String createUid;
	/* 病例表格填写-是否有效 */
	@DatabaseField
	private String isValid;
	/** entity对象，一定要使用此无参的构造方法 */
	public CaseInfo() {

	}

	/**
	 * 全参数的构造方法
	 * 
	 * @param caseId
	 * @param symptom
	 * @param diseaseHistory
	 * @param allergicHistory
	 * @param caseDesc
	 * @param casePics
	 * @param conclusion
	 * @param patientId
	 * @param patientName
	 * @param patientAge
	 * @param did
	 * @param patientSex
	 * @param createTime
	 * @param createUid
	 * @param isValid
	 */
	public CaseInfo(String caseId, String symptom, String diseaseHistory, String allergicHistory, String caseDesc,
			String casePics, String conclusion, String patientId, String patientName, String patientAge, String did,
			String patientSex, long createTime, String createUid, String isValid) {
		// Arguments follow field order and most are adjacent Strings. Swapping two still compiles
		// and stores the values in the wrong columns.
		super();
		this.caseId = caseId;
		this.symptom = symptom;
		this.diseaseHistory = diseaseHistory;
		this.allergicHistory = allergicHistory;
		this.caseDesc = caseDesc;
		this.casePics = casePics;
		this.conclusion = conclusion;
		this.patientId = patientId;
		this.patientName = patientName;
		this.patientAge = patientAge;
		this.did = did;
		this.patientSex = patientSex;
		this.createTime = createTime;
		this.createUid = createUid;
		this.isValid = isValid;
	}
	
	/**
	 * Copies a medical record (bean.CaseInfo), whose medicalId becomes the primary key caseId.
	 * caseDesc and conclusion are not copied and stay null. t must not be null.
	 */
	public CaseInfo(com.ralroren.babamaidoctor.bean.CaseInfo t) {
		this.setCaseId(t.getMedicalId());
		this.setSymptom(t.getSymptom());
		this.setCasePics(t.getPics());
		this.setDiseaseHistory(t.getDiseaseHistory());
		this.setAllergicHistory(t.getAllergicHistory());
		this.setDid(t.getDid());
		this.setPatientAge(t.getPatientAge());
		this.setPatientName(t.getPatientName());
		this.setPatientSex(t.getPatientSex());
		this.setPatientId(t.getPatientId());
		this.setIsValid(t.getIsValid());
		this.setCasePics(t.getPics());
		this.setCreateUid(t.getUid());
		// createTime arrives as text and must hold digits. Null, empty or non-numeric text throws
		// NumberFormatException, and no object is created.
		this.setCreateTime(Long.parseLong(t.getCreateTime()));
	}
	/**
	 * @return the caseId
	 */
	public String getCaseId() {
		// caseId is the primary key (id = true) and is never generated, so it must be set before
		// the row is stored. Records sharing a caseId refer to one row.
		return caseId;
	}

	/**
	 * @param caseId
	 *            the caseId to set
	 */
	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	/**
	 * @return the symptom
	 */
	public String getSymptom() {
		return symptom;
	}

	/**
	 * @param symptom
	 *            the symptom to set
	 */
	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	/**
	 * @return the diseaseHistory
	 */
	public String getDiseaseHistory() {
		return diseaseHistory;
	}

	/**
	 * @param diseaseHistory
	 *            the diseaseHistory to set
	 */
	public void setDiseaseHistory(String diseaseHistory) {
		this.diseaseHistory = diseaseHistory;
	}

	/**
	 * @return the allergicHistory
	 */
	public String getAllergicHistory() {
		return allergicHistory;
	}

	/**
	 * @param allergicHistory
	 *            the allergicHistory to set
	 */
	public void setAllergicHistory(String allergicHistory) {
		this.allergicHistory = allergicHistory;
	}

	/**
	 * @return the caseDesc
	 */
	public String getCaseDesc() {
		return caseDesc;
	}

	/**
	 * @param caseDesc
	 *            the caseDesc to set
	 */
	public void setCaseDesc(String caseDesc) {
		this.caseDesc = caseDesc;
	}

	/**
	 * @return the casePics
	 */
	public String getCasePics() {
		return casePics;
	}

	/**
	 * @param casePics
	 *            the casePics to set
	 */
	public void setCasePics(String casePics) {
		this.casePics = casePics;
	}

	/**
	 * @return the conclusion
	 */
	public String getConclusion() {
		return conclusion;
	}

	/**
	 * @param conclusion
	 *            the conclusion to set
	 */
	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	/**
	 * @return the patientId
	 */
	public String getPatientId() {
		return patientId;
	}

	/**
	 * @param patientId
	 *            the patientId to set
	 */
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	/**
	 * @return the patientName
	 */
	public String getPatientName() {
		return patientName;
	}

	/**
	 * @param patientName
	 *            the patientName to set
	 */
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	/**
	 * @return the patientAge
	 */
	public String getPatientAge() {
		return patientAge;
	}

	/**
	 * @param patientAge
	 *            the patientAge to set
	 */
	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	/**
	 * @return the did
	 */
	public String getDid() {
		return did;
	}

	/**
	 * @param did
	 *            the did to set
	 */
	public void setDid(String did) {
		this.did = did;
	}

	/**
	 * @return the patientSex
	 */
	public String getPatientSex() {
		return patientSex;
	}

	/**
	 * @param patientSex
	 *            the patientSex to set
	 */
	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	/**
	 * @return the createTime
	 */
	public long getCreateTime() {
		// Primitive, so a record built with the no-arg constructor reads 0 until it is set.
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the createUid
	 */
	public String getCreateUid() {
		return createUid;
	}

	/**
	 * @param createUid
	 *            the createUid to set
	 */
	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	/**
	 * @return the isValid
	 */
	public String getIsValid() {
		return isValid;
	}

	/**
	 * @param isValid
	 *            the isValid to set
	 */
	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

}
