package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper whose list holds the schools (SchoolInfo) of the chosen city.
 */
public class SchoolInfoEntity extends JSONBaseEntity {

	private List<SchoolInfo> list;

	public List<SchoolInfo> getList() {
		return list;
	}

}
