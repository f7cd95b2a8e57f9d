package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper whose list holds the doctor's orders (CacheSubjectInfo) fetched for the
 * service sync.
 */
public class CacheSubjectEntity extends JSONBaseEntity {

	private List<CacheSubjectInfo> list;

	public List<CacheSubjectInfo> getList() {
		return list;
	}

}
