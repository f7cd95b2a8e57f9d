package com.ralroren.babamaidoctor.bean;

import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * Response wrapper for the 加号 list: one page of AddInfo rows in list and the paging data in
 * page.
 */
public class AddEntity extends JSONBaseEntity {

	private List<AddInfo> list;
	private PageInfo page;

	public List<AddInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}

}
