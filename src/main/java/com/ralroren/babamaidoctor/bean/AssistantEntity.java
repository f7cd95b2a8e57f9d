package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper whose list holds doctors, either the doctor's assistants or the search
 * result of doctors that can be added as one.
 */
public class AssistantEntity extends JSONBaseEntity {

	private List<DoctorUserInfo> list;

	public List<DoctorUserInfo> getList() {
		return list;
	}

}
