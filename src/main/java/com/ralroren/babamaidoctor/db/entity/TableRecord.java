/*
 * ORMLite entity for rows of table_record. Each field marked DatabaseField becomes a column.
 * Instances can be read and written through DbHelper, which gets the DAO for this class from
 * SQLiteHelperOrm.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * 表格消息的结构体
 * 
 * */
@DatabaseTable(tableName = "table_record")
public class TableRecord {
	/**
	 * id = true makes this caller-supplied value the primary key rather than a generated one, so
	 * each row needs a distinct id before it is created.
	 */
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String recordId;
	@DatabaseField
	private String subjectId;
	/**
	 * This flag is kept as text, not as a boolean, so readers compare the stored string instead of
	 * testing a boolean column.
	 */
	@DatabaseField
	private String sendByMe;// formatBoolean
	@DatabaseField
	private String msg;
	@DatabaseField
	private String msgType;
	@DatabaseField
	private String voiceLength;
	@DatabaseField
	private long time;
	@DatabaseField
	private String isTimeShow;
	
	/**
	 * ORMLite needs this no-argument constructor to build instances when it maps query rows back
	 * to objects.
	 */
	public TableRecord(){}
	
	/**
	 * Sets every column in one call, including the primary key id.
	 */
	public TableRecord(long id,String recordId,String subjectId,
			String sendByMe,String msg,String msgType,String voiceLength,
			long time,String isTimeShow){
		this.id=id;
		this.recordId=recordId;
		this.subjectId=subjectId;
		this.sendByMe=sendByMe;
		this.msg=msg;
		this.msgType=msgType;
		this.voiceLength=voiceLength;
		this.time=time;
		this.isTimeShow=isTimeShow;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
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

	public String getSendByMe() {
		return sendByMe;
	}

	public void setSendByMe(String sendByMe) {
		this.sendByMe = sendByMe;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getIsTimeShow() {
		return isTimeShow;
	}

	public void setIsTimeShow(String isTimeShow) {
		this.isTimeShow = isTimeShow;
	}
	
}
