/*
 * Pairs the JSONBaseEntity fields with one InquiryInfo held in obj, read and written through its
 * getter and setter.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class InquirySubjectEntity extends JSONBaseEntity{
	
	private InquiryInfo obj;

	public InquiryInfo getObj() {
		return obj;
	}

	public void setObj(InquiryInfo obj) {
		this.obj = obj;
	}
	
}
