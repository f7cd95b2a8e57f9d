package com.ralroren.babamaidoctor.bean.rx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Draft of a new prescription kept by the chat screen: the patient fields as displayed,
 * allergic history, diagnosis and the prescriptions added so far.
 */
public class NewRxTempSaveData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String sex;
	private String age;
	private String allergicHistory;
	private String conclusion;
	private ArrayList<RxModelListInfo> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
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

	public ArrayList<RxModelListInfo> getList() {
		return list;
	}

	public void setList(ArrayList<RxModelListInfo> list) {
		this.list = list;
	}

}
