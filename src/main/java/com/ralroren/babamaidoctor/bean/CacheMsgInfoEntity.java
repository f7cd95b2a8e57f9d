/*
 * Wraps a list of CacheMsgInfo items in the JSONBaseEntity base, with a plain getter and setter
 * for the list.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class CacheMsgInfoEntity extends JSONBaseEntity {

	private List<CacheMsgInfo> list;

	public List<CacheMsgInfo> getList() {
		return list;
	}

	public void setList(List<CacheMsgInfo> list) {
		this.list = list;
	}

}
