package com.ralroren.babamaidoctor.bean;

import com.ralroren.babamaidoctor.db.entity.PatientList;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * Response wrapper for the doctor's followed patients: one page of PatientList rows in list and
 * the paging data in page.
 */
public class PatientEntity extends JSONBaseEntity {

	private List<PatientList> list;
	private PageInfo page;

	public List<PatientList> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}

}
