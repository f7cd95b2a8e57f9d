package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.babamaidoctor.bean.SubsequentInfo;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * Response wrapper for the 复诊 list: one page of SubsequentInfo rows in list and the paging
 * data in page.
 */
public class SubsequentEntity extends JSONBaseEntity {

	private List<SubsequentInfo> list;
	private PageInfo page;

	public List<SubsequentInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}

}
