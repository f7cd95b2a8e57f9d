/*
 * Wraps a list of treatment methods on the JSON base entity; the list stays null until setList
 * runs.
 */
package com.ralroren.babamaidoctor.bean.rx;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.ArrayList;

/**
 * 处方用药列表实体
 */
public class RxMethodEntity extends JSONBaseEntity{
	private ArrayList<RxMethodInfo> list;

	public ArrayList<RxMethodInfo> getList() {
		return list;
	}

	public void setList(ArrayList<RxMethodInfo> list) {
		this.list = list;
	}
		
}
