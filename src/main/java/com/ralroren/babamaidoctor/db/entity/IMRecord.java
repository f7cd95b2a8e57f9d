/*
 * Stores one chat message as a row of the im_record table through ORMLite. The primary key id is
 * separate from recordId, the message's own id. subjectId ties the message to a conversation. Rows
 * come either from a cached CacheMsgInfo, marked as already sent, or from the full constructor
 * when every column is known.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.bean.CacheMsgInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "im_record")
public class IMRecord implements Serializable {
	/**
	 * Row key. The CacheMsgInfo constructor fills it from Utils.getUUID rather than from the
	 * message id, so equality of rows does not follow recordId.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String recordId;
	@DatabaseField
	private String subjectId;
	@DatabaseField
	private boolean sendByMe;
	@DatabaseField
	private String msg;
	@DatabaseField
	private String msgType;
	@DatabaseField
	private int voiceLength;
	@DatabaseField
	private boolean sendSuccess;
	@DatabaseField
	private boolean isJust;
	@DatabaseField
	private long time;
	
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isSendSuccess() {
		return sendSuccess;
	}

	public void setSendSuccess(boolean sendSuccess) {
		this.sendSuccess = sendSuccess;
	}

	public IMRecord() {
		super();
	}

	/**
	 * getMsgLen must be integer text such as "12", since Integer.parseInt throws
	 * NumberFormatException otherwise. Every record built this way starts with sendSuccess true
	 * and isJust false.
	 */
	public IMRecord(CacheMsgInfo cmi, String subjectId, boolean isSendByMe) {
		super();
		this.msg        = cmi.getMsg();
		this.msgType    = cmi.getMsgType();
		this.id         = Utils.getUUID();
		this.recordId   = cmi.getMsgId();
		this.subjectId  = subjectId;
		this.sendByMe   = isSendByMe;
		this.voiceLength= Integer.parseInt(cmi.getMsgLen());
		this.sendSuccess= true;
		this.isJust     = false;
		this.time       = cmi.getCreateTime();
	}

	/**
	 * The arguments are positional, with several adjacent String and boolean parameters, so a
	 * swapped pair still compiles. Note that time comes before sendSuccess and isJust.
	 */
	public IMRecord(String id, String recordId, String subjectId,
			boolean sendByMe, String msg,String msgType,int voiceLength, long time,boolean sendSuccess,boolean isJust) {
		super();
		this.id = id;
		this.recordId = recordId;
		this.subjectId = subjectId;
		this.sendByMe = sendByMe;
		this.msg = msg;
		this.msgType = msgType;
		this.voiceLength = voiceLength;
		this.time = time;
		this.sendSuccess = sendSuccess;
		this.isJust = isJust;
	}

	public boolean isJust() {
		return isJust;
	}

	public void setJust(boolean isJust) {
		this.isJust = isJust;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public boolean isSendByMe() {
		return sendByMe;
	}
	public void setSendByMe(boolean sendByMe) {
		this.sendByMe = sendByMe;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public int getVoiceLength() {
		return voiceLength;
	}
	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

}
