package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper whose list holds the ids of the doctor's orders for the service sync.
 */
public class SubjectIdCacheEntity extends JSONBaseEntity {

	private List<String> list;

	public List<String> getList() {
		return list;
	}

}
