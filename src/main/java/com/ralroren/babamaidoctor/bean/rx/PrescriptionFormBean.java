package com.ralroren.babamaidoctor.bean.rx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One prescription of a prescription order as the server returns it: the drugs with their
 * doses, type (1 口服, 2 外用), days and 付 per course, daily frequency, number of 付 and
 * remarks.
 */
public class PrescriptionFormBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private Short prescriptionType; // 1 口服 2 外用
	private Integer day;
	private Integer time;
	private Integer freq; // 每日次数
	private Integer times; // 付数
	private String remarks;
	private ArrayList<DrugDoseFormBean> drugDoseFormBeanList;

	public Short getPrescriptionType() {
		return prescriptionType;
	}

	public Integer getDay() {
		return day;
	}

	public Integer getTime() {
		return time;
	}

	public Integer getFreq() {
		return freq;
	}

	public Integer getTimes() {
		return times;
	}

	public String getRemarks() {
		return remarks;
	}

	public ArrayList<DrugDoseFormBean> getDrugDoseFormBeanList() {
		return drugDoseFormBeanList;
	}

}
