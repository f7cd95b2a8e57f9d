package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response body whose payload is a list of CycleInfo held in list.
 */
public class CycleEntity extends JSONBaseEntity{
	private List<CycleInfo> list;


	public List<CycleInfo> getList() {
		return list;
	}

	public void setList(List<CycleInfo> list) {
		this.list = list;
	}
	
}
