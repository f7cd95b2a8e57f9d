/*
 * Maps one row of the notification_recorder table through ORMLite, holding a notice's id, raw body
 * text, creation time and read flag.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "notification_recorder")
public class NotificationRecorder {
	/**
	 * Primary key, so saving a recorder with an existing notifyId targets that same row.
	 */
	@DatabaseField(id=true)
	private String notifyId;
	@DatabaseField
	private String notifyBody;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private boolean isRead;
	
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	/**
	 * No-argument constructor that ORMLite needs to build objects when reading rows.
	 */
	public NotificationRecorder(){
		
	}
	public NotificationRecorder(String notifyId, String notifyBody,long createTime,boolean isRead) {
		super();
		this.notifyId = notifyId;
		this.notifyBody = notifyBody;
		this.createTime = createTime;
		this.isRead = isRead;
	}
	public String getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
	public String getNotifyBody() {
		return notifyBody;
	}
	public void setNotifyBody(String notifyBody) {
		this.notifyBody = notifyBody;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
}
