/*
 * A holder for a result that has an error message, a flag and the payload list d of
 * GRegsiterEntity. The setters store the list reference they are given, and nothing here validates
 * it.
 */
package com.ralroren.babamaidoctor.bean;

import java.util.List;

public class GRegsiterJsonEntity {
	private String erroMessage;
	private String flag;
	private List<GRegsiterEntity> d;

	public String getErroMessage() {
		return erroMessage;
	}

	public void setErroMessage(String erroMessage) {
		this.erroMessage = erroMessage;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public List<GRegsiterEntity> getD() {
		return d;
	}

	public void setD(List<GRegsiterEntity> d) {
		this.d = d;
	}

}
