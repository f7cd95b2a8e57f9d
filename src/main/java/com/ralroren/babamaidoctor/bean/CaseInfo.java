/*
 * ORMLite-mapped row of the case_info table describing one medical case and its patient, also
 * Serializable so whole objects can be passed around. tongue_medical_id is the primary key, so two
 * objects with the same medical id map to the same row. Several accessors expose columns under
 * other names: getMedicalId reads tongue_medical_id, getStatus reads state, and getPatientAge
 * reads age. The image list has no @DatabaseField annotation, so it is not stored in the table and
 * is null after a row is loaded unless set.
 */
package com.ralroren.babamaidoctor.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "case_info")
public class CaseInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	@DatabaseField
	private String allergicHistory;
	/**
	 * As the id column, this value must be present and unique for ORMLite to create, update or
	 * find the row.
	 */
	@DatabaseField(id = true)
	private String tongue_medical_id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String pics;
	/**
	 * createTime is stored as a string, so any ordering by it in the database is textual, not
	 * numeric.
	 */
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String patient_id;
	@DatabaseField
	private String diseaseHistory;
	@DatabaseField
	private String did;
	@DatabaseField
	private String createUid;
	@DatabaseField
	private String isValid;
	@DatabaseField
	private String age;
	@DatabaseField
	private String patient_name;
	@DatabaseField
	private String state;
	@DatabaseField
	private String sex;
	@DatabaseField
	private String symptom;
	@DatabaseField
	private String conclusion;


	/**
	 * ORMLite builds rows through this no-argument constructor when reading, then fills in the
	 * annotated fields.
	 */
	public CaseInfo() {

	}

	/**
	 * Sets every column except conclusion, which stays null until setConclusion is called. The
	 * argument order differs from the field order, so callers must match all fifteen positions:
	 * medicalId goes to tongue_medical_id, patientId is fifth and pics sixth.
	 */
	public CaseInfo(String medicalId, String uid, String time, String age, String patientId, String pics
			, String patient_name, String state, String sex, String did, String isValid, String createUid, String diseaseHistory, String allergicHistory, String symptom) {
		this.tongue_medical_id = medicalId;
		this.uid = uid;
		this.createTime = time;
		this.age = age;
		this.patient_id = patientId;
		this.pics = pics;
		this.patient_name = patient_name;
		this.state = state;
		this.sex = sex;
		this.did = did;
		this.isValid = isValid;
		this.createUid = createUid;
		this.diseaseHistory = diseaseHistory;
		this.allergicHistory = allergicHistory;
		this.symptom = symptom;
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

	public String getMedicalId() {
		return tongue_medical_id;
	}

	public void setMedicalId(String medicalId) {
		this.tongue_medical_id = medicalId;
	}

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getPatientAge() {
		return age;
	}

	public void setPatientAge(String age) {
		this.age = age;
	}

	public String getPatientId() {
		return patient_id;
	}

	public void setPatientId(String patientId) {
		this.patient_id = patientId;
	}

	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getPatientName() {
		return patient_name;
	}

	public void setPatientName(String patient_name) {
		this.patient_name = patient_name;
	}

	public String getStatus() {
		return state;
	}

	public void setStatus(String status) {
		this.state = status;
	}

	public String getPatientSex() {
		return sex;
	}

	public void setPatientSex(String patientSex) {
		this.sex = patientSex;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getCreateUid() {
		return createUid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public String getSymptom() {
		return symptom;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	private ArrayList<ListBean> list;

	public ArrayList<ListBean> getList() {
		return list;
	}

	public void setList(ArrayList<ListBean> list) {
		this.list = list;
	}

	/**
	 * As a non-static inner class, each ListBean holds a reference to its enclosing CaseInfo, so
	 * serializing a ListBean also serializes that CaseInfo.
	 */
	public class ListBean implements Serializable {

		private String imageId;
		private String pic;
		private String label;

		public String getImageId() {
			return imageId;
		}

		public void setImageId(String imageId) {
			this.imageId = imageId;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		/**
		 * Each value is wrapped in single quotes, so a null prints as 'null'.
		 */
		@Override
		public String toString() {
			return "ListBean{" +
					"imageId='" + imageId + '\'' +
					", pic='" + pic + '\'' +
					", label='" + label + '\'' +
					'}';
		}
	}
}
