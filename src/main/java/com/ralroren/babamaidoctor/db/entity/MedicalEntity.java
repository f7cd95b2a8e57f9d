package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.ralroren.entity.JSONBaseEntity;

/**
 * Response wrapper whose obj carries a single medical record (bean.CaseInfo).
 */
public class MedicalEntity extends JSONBaseEntity {
	private CaseInfo obj;

	public CaseInfo getObj() {
		return obj;
	}

	public void setObj(CaseInfo obj) {
		this.obj = obj;
	}
}
