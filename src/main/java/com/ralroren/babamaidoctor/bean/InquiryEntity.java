package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * Response wrapper for the 问诊 list: one page of InquiryInfo rows in list and the paging
 * data in page.
 */
public class InquiryEntity extends JSONBaseEntity {

	private List<InquiryInfo> list;
	private PageInfo page;

	public List<InquiryInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}

}
