package com.ralroren.babamaidoctor.bean.rx;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralroren.ralroren.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处方订单: the doctor, the patient as written on the prescription, allergic history, diagnosis
 * and the prescriptions. A new prescription carries them as prescriptionListJson (the JSON of a
 * RxModelInfo list); an order read back from the server also has the doctor's name and the order.
 */
public class RxOrderEntitySel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String did;
	private String doctorName;
	private String patientName;
	private Integer patientAge;
	private String patientSex; // "1" 男 "0" 女
	private String allergicHistory;
	private String conclusion; // 诊断结果
	private String prescriptionListJson;
	private ArrayList<PrescriptionFormBean> prescriptionList;
	private OrderInfo4show orderInfo;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public Integer getPatientAge() {
		return patientAge;
	}

	public void setPatientAge(Integer patientAge) {
		this.patientAge = patientAge;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public String getAllergicHistory() {
		return allergicHistory;
	}

	public void setAllergicHistory(String allergicHistory) {
		this.allergicHistory = allergicHistory;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	public String getPrescriptionListJson() {
		return prescriptionListJson;
	}

	public void setPrescriptionListJson(String prescriptionListJson) {
		this.prescriptionListJson = prescriptionListJson;
		this.prescriptionList = null;
	}

	/**
	 * The prescriptions as sent by the server, or else read from prescriptionListJson on first
	 * call. Null when there are neither.
	 */
	public ArrayList<PrescriptionFormBean> getPrescriptionList() {
		if (prescriptionList == null && !Utils.isEmpty(prescriptionListJson)) {
			prescriptionList = new Gson().fromJson(prescriptionListJson,
					new TypeToken<ArrayList<PrescriptionFormBean>>() {
					}.getType());
		}
		return prescriptionList;
	}

	public OrderInfo4show getOrderInfo() {
		return orderInfo;
	}

	/**
	 * Reads a prescription order from the reply payload, whose "obj" holds it (called as
	 * NewRxEntity.parseData). Null when the payload cannot be read.
	 */
	public static NewRxEntity parseData(String jsonString) {
		NewRxEntity entity = null;
		try {
			entity = new Gson().fromJson(new JSONObject(jsonString).getString("obj"), NewRxEntity.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entity;
	}

}
