package com.ralroren.babamaidoctor.bean.rx;

import com.ralroren.ralroren.entity.PageInfo;

import java.io.Serializable;

/**
 * Paging data of a drug search, carried in SearchDrugEntity.
 */
public class SearchDrugPage extends PageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

}
