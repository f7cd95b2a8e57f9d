package com.ralroren.babamaidoctor.bean.rx;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralroren.ralroren.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One prescription template (or one prescription added to a new prescription): its name and its
 * prescriptions kept as the JSON text of a RxModelInfo list.
 */
public class RxModelListInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String doctorPrescriptionTemplateId;
	private String name;
	private String prescriptionListJson;

	public String getDoctorPrescriptionTemplateId() {
		return doctorPrescriptionTemplateId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrescriptionListJson() {
		return prescriptionListJson;
	}

	public void setPrescriptionListJson(String prescriptionListJson) {
		this.prescriptionListJson = prescriptionListJson;
	}

	/**
	 * Parses prescriptionListJson anew on every call, so it always follows the current JSON.
	 * Returns null when there is no JSON.
	 */
	public ArrayList<RxModelInfo> getRx() {
		if (Utils.isEmpty(prescriptionListJson)) {
			return null;
		}
		return new Gson().fromJson(prescriptionListJson, new TypeToken<ArrayList<RxModelInfo>>() {
		}.getType());
	}

}
