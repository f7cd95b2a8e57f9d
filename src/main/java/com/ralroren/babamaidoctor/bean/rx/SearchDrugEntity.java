/*
 * Holds one page of drug search results together with its paging data. Both fields start null, and
 * serialization succeeds only if SearchDrugInfo and SearchDrugPage are themselves serializable.
 */
package com.ralroren.babamaidoctor.bean.rx;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 药品列表实体
 */
public class SearchDrugEntity implements Serializable{
	private ArrayList<SearchDrugInfo> list;
	private SearchDrugPage page;
    
	
	public SearchDrugPage getPage() {
		return page;
	}

	public void setPage(SearchDrugPage page) {
		this.page = page;
	}

	public ArrayList<SearchDrugInfo> getList() {
		return list;
	}

	public void setList(ArrayList<SearchDrugInfo> list) {
		this.list = list;
	}

}
