package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper whose list holds the departments (DepartmentInfo) of the chosen hospital.
 */
public class DepartmentInfoEntity extends JSONBaseEntity {

	private List<DepartmentInfo> list;

	public List<DepartmentInfo> getList() {
		return list;
	}

}
