package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper for the doctor's contacts (通讯录): the patients as PatientInfo rows in list.
 */
public class ContactsEntity extends JSONBaseEntity {

	private List<PatientInfo> list;

	public List<PatientInfo> getList() {
		return list;
	}

}
