package com.ralroren.babamaidoctor.bean.rx;

import java.io.Serializable;

/**
 * One drug found by the drug search: id, name, unit price and unit name.
 */
public class SearchDrugInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String drugId;
	private String drugName;
	private Double price;
	private String unitName;

	public String getDrugId() {
		return drugId;
	}

	public String getDrugName() {
		return drugName;
	}

	public Double getPrice() {
		return price;
	}

	public String getUnitName() {
		return unitName;
	}

}
