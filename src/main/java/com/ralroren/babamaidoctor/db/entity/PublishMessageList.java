/*
 * Maps one conversation entry of the publish_message_list table through ORMLite, with one row per
 * subjectId. Each row holds the entry's title, icon, content, pictures, activity time and unread
 * count. Flags such as isGroup and on_off_status are kept as text, so callers compare strings
 * rather than booleans. compareTo sorts entries with the most recently active first. The class is
 * Serializable with a fixed serialVersionUID.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "publish_message_list")
public class PublishMessageList implements Serializable,Comparable<PublishMessageList> {
	/**
	 * Keeping this fixed keeps the serialized version stable across recompiles. Changing it makes
	 * earlier serialized instances fail to deserialize.
	 */
	private static final long 	serialVersionUID = 1L;
	/**
	 * Primary key: saving a second entry with the same subjectId targets the same row rather than
	 * adding one.
	 */
	@DatabaseField(id = true)
	private String subjectId;
	@DatabaseField
	private String did;
	@DatabaseField
	private String subjectType;
	/**
	 * Stored as a String, not a boolean, so it holds whatever text the caller writes.
	 */
	@DatabaseField
	private String isGroup;
	@DatabaseField
	private String subjectIcon;
	@DatabaseField
	private String subjectTitle;
	@DatabaseField
	private String content;
	@DatabaseField
	private String pics;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long activeTime;
	@DatabaseField
	private String activeContent;
	@DatabaseField
	private String on_off_status;
	/**
	 * Plain int counter with no bounds kept by this class; setUnReadCount stores any value it is
	 * given.
	 */
	@DatabaseField
	private int unReadCount;
	
	public PublishMessageList(){
		
	}
	/**
	 * Thirteen positional arguments, ten of them Strings, so a swapped pair still compiles. Their
	 * order matches the field declarations.
	 */
	public PublishMessageList(String subjectId, String did,String subjectType,
			String isGroup, String subjectIcon, String subjectTitle,
			String content, String pics, long createTime, long activeTime,
			String activeContent,String on_off_status,int unReadCount) {
		super();
		this.subjectId = subjectId;
		this.did = did;
		this.subjectType = subjectType;
		this.isGroup = isGroup;
		this.subjectIcon = subjectIcon;
		this.subjectTitle = subjectTitle;
		this.content = content;
		this.pics = pics;
		this.createTime = createTime;
		this.activeTime = activeTime;
		this.activeContent = activeContent;
		this.on_off_status = on_off_status;
		this.unReadCount = unReadCount;
	}
	public int getUnReadCount() {
		return unReadCount;
	}
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	public String getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getSubjectType() {
		return subjectType;
	}
	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}
	public String getIsGroup() {
		return isGroup;
	}
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
	public String getSubjectIcon() {
		return subjectIcon;
	}
	public void setSubjectIcon(String subjectIcon) {
		this.subjectIcon = subjectIcon;
	}
	public String getSubjectTitle() {
		return subjectTitle;
	}
	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPics() {
		return pics;
	}
	public void setPics(String pics) {
		this.pics = pics;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public long getActiveTime() {
		return activeTime;
	}
	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}
	public String getActiveContent() {
		return activeContent;
	}
	public void setActiveContent(String activeContent) {
		this.activeContent = activeContent;
	}
	
	public String getOn_off_status() {
		return on_off_status;
	}
	public void setOn_off_status(String on_off_status) {
		this.on_off_status = on_off_status;
	}
	/**
	 * Sorts by activeTime, not createTime. Example: this active at 500 and another at 300 gives r
	 * = -200 and a result of -1, so this comes first. Equal times give 0.
	 */
	@Override
	public int compareTo(PublishMessageList another) {
		long r = another.getActiveTime() - activeTime;
		if (r > 0) {
			return 1;
		} else if (r == 0) {
			return 0;
		} else if (r < 0) {
			return -1;
		}
		return 0;
	}		
	
	
}
