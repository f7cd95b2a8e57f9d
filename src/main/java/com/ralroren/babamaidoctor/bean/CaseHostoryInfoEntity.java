package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * Response wrapper for a patient's case history: one page of CaseInfo records in list and the
 * paging data in page.
 */
public class CaseHostoryInfoEntity extends JSONBaseEntity {

	private List<CaseInfo> list;
	private PageInfo page;

	public List<CaseInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}

}
