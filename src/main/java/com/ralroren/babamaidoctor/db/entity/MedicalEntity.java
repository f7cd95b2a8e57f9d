package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

/**
 * Response wrapper whose obj carries a single MedicalInfo.
 */
public class MedicalEntity extends JSONBaseEntity {
	private MedicalInfo obj;

	public MedicalInfo getObj() {
		return obj;
	}

	public void setObj(MedicalInfo obj) {
		this.obj = obj;
	}
}
