/*
 * A response body built on JSONBaseEntity whose payload is the list of cached messages
 * (CacheMsgInfo) held in list.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.babamaidoctor.bean.CacheMsgInfo;
import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class CacheMsgInfoEntity extends JSONBaseEntity{
	private List<CacheMsgInfo> list;

	public List<CacheMsgInfo> getList() {
		return list;
	}

	public void setList(List<CacheMsgInfo> list) {
		this.list = list;
	}
	
}
