/*
 * A serializable response body built on JSONBaseEntity. It can carry a single DoctorFunInfo in
 * obj, a list in list, or both. The two fields are independent, and nothing here requires either
 * one to be set.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.io.Serializable;
import java.util.List;

public class DoctorFunEntity extends JSONBaseEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	private DoctorFunInfo obj;

	public DoctorFunInfo getObj() {
		return obj;
	}

	public void setObj(DoctorFunInfo obj) {
		this.obj = obj;
	}
	
	/**
	 * Separate from obj: setting one field does not clear or fill the other.
	 */
	private List<DoctorFunInfo> list;

	public List<DoctorFunInfo> getList() {
		return list;
	}

	public void setList(List<DoctorFunInfo> list) {
		this.list = list;
	}
}
