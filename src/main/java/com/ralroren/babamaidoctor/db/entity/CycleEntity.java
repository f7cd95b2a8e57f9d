package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.babamaidoctor.bean.DoctorServiceCycleFromInfo;
import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * Response body whose payload is a list of service cycles (DoctorServiceCycleFromInfo) held in
 * list.
 */
public class CycleEntity extends JSONBaseEntity{
	private List<DoctorServiceCycleFromInfo> list;


	public List<DoctorServiceCycleFromInfo> getList() {
		return list;
	}

	public void setList(List<DoctorServiceCycleFromInfo> list) {
		this.list = list;
	}
	
}
