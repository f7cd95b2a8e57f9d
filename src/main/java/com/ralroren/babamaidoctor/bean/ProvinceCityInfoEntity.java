/*
 * A response body built on JSONBaseEntity whose payload is the list obj of ProvinceCityInfo
 * entries.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class ProvinceCityInfoEntity extends JSONBaseEntity {
	private List<ProvinceCityInfo> obj;

	public List<ProvinceCityInfo> getObj() {
		return obj;
	}

	public void setObj(List<ProvinceCityInfo> obj) {
		this.obj = obj;
	}
}
