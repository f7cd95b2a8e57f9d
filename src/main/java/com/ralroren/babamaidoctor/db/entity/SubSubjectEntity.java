/*
 * Pairs the JSONBaseEntity fields with one SubsequentInfo held in obj, read and written through
 * its getter and setter.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class SubSubjectEntity extends JSONBaseEntity{
	private SubsequentInfo obj;

	public SubsequentInfo getObj() {
		return obj;
	}

	public void setObj(SubsequentInfo obj) {
		this.obj = obj;
	}
}
