package com.ralroren.babamaidoctor.bean.rx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One prescription as the doctor edits it in a template or a new prescription; a list of these
 * is the prescriptionListJson sent to the server.
 */
public class RxModelInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int prescriptionType; // 1 口服 2 外用
	private int day;
	private int time;
	private Integer freq; // 每日次数
	private Integer times; // 付数
	private String remarks;
	private ArrayList<DrugInfo> drugDoseFormBeanList;

	public int getPrescriptionType() {
		return prescriptionType;
	}

	public void setPrescriptionType(int prescriptionType) {
		this.prescriptionType = prescriptionType;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public Integer getFreq() {
		return freq;
	}

	public void setFreq(Integer freq) {
		this.freq = freq;
	}

	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public ArrayList<DrugInfo> getDrugDoseFormBeanList() {
		return drugDoseFormBeanList;
	}

	public void setDrugDoseFormBeanList(ArrayList<DrugInfo> drugDoseFormBeanList) {
		this.drugDoseFormBeanList = drugDoseFormBeanList;
	}

}
