package com.ralroren.babamaidoctor.bean;

import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper whose list holds the interview threads (PublishMessageList) asked for by id.
 */
public class PublishMessageListEntity extends JSONBaseEntity {

	private List<PublishMessageList> list;

	public List<PublishMessageList> getList() {
		return list;
	}

}
