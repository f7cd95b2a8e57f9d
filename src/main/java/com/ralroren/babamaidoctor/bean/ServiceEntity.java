package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response wrapper whose list holds the doctor's services and their settings (ServiceInfo).
 */
public class ServiceEntity extends JSONBaseEntity {

	private List<ServiceInfo> list;

	public List<ServiceInfo> getList() {
		return list;
	}

}
