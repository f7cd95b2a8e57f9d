/*
 * A serializable container that groups one service's related records: the subject index, inquiry,
 * revisit, case record and add record. Nothing ties the five fields together, so any of them may
 * be null, independently of the others. Each setter keeps the exact reference it receives, and a
 * later change to that object shows through the getter.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.babamaidoctor.db.entity.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.SubjectAdd;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.SubjectInquiry;
import com.ralroren.babamaidoctor.db.entity.SubjectRevisit;

import java.io.Serializable;

public class ServiceInfoEntity implements Serializable {
	private SubjectIndex index;
	private SubjectInquiry inquiry;
	private SubjectRevisit revisit;
	private CaseInfo caseInfo;
	private SubjectAdd add;

	public SubjectIndex getIndex() {
		return index;
	}

	public void setIndex(SubjectIndex index) {
		this.index = index;
	}

	public SubjectInquiry getInquiry() {
		return inquiry;
	}

	public void setInquiry(SubjectInquiry inquiry) {
		this.inquiry = inquiry;
	}

	public SubjectRevisit getRevisit() {
		return revisit;
	}

	public void setRevisit(SubjectRevisit revisit) {
		this.revisit = revisit;
	}

	public CaseInfo getCaseInfo() {
		return caseInfo;
	}

	public void setCaseInfo(CaseInfo caseInfo) {
		this.caseInfo = caseInfo;
	}

	public SubjectAdd getAdd() {
		return add;
	}

	public void setAdd(SubjectAdd add) {
		this.add = add;
	}

}
