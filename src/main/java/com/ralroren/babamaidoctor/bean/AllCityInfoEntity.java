package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper whose list holds every city (AllCityInfo) the registration screens offer.
 */
public class AllCityInfoEntity extends JSONBaseEntity {

	private List<AllCityInfo> list;

	public List<AllCityInfo> getList() {
		return list;
	}

}
