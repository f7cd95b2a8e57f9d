package com.ralroren.babamaidoctor.bean.rx;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.ArrayList;

/**
 * Response wrapper for the doctor's prescription templates: one page of RxModelListInfo in list
 * and the paging data in page.
 */
public class RxModelListEntity extends JSONBaseEntity {

	private ArrayList<RxModelListInfo> list;
	private PageInfo page;

	public ArrayList<RxModelListInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}

}
