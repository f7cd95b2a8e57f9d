package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;

import java.util.List;

/**
 * Response wrapper for the replies of a question or interview thread: one page of
 * AskAnswerReplyInfo in list and the paging data in page.
 */
public class AskAnswerReplyEntity extends JSONBaseEntity {

	private List<AskAnswerReplyInfo> list;
	private PageInfo page;

	public List<AskAnswerReplyInfo> getList() {
		return list;
	}

	public PageInfo getPage() {
		return page;
	}

}
