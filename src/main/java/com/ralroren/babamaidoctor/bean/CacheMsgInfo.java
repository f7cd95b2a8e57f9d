package com.ralroren.babamaidoctor.bean;

/**
 * One cached IM message fetched by id for a thread; IMRecord is built from it. msgLen is the
 * voice length as decimal text.
 */
public class CacheMsgInfo {

	private String msgId;
	private String fromUserId;
	private String msg;
	private String msgType;
	private String msgLen;
	private long createTime;

	public String getMsgId() {
		return msgId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgLen() {
		return msgLen;
	}

	public long getCreateTime() {
		return createTime;
	}

}
