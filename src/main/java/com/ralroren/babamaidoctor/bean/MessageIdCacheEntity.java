package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper whose list holds the ids of the cached IM messages of one thread.
 */
public class MessageIdCacheEntity extends JSONBaseEntity {

	private List<String> list;

	public List<String> getList() {
		return list;
	}

}
