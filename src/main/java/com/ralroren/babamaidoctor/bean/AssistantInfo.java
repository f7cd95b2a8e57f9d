/*
 * A plain holder for a relation record between the two user ids did and aid, with a validity flag,
 * a creation time and a relation id. Each getter returns exactly what its setter last stored, and
 * no method checks or converts a value.
 */
package com.ralroren.babamaidoctor.bean;

public class AssistantInfo {
	private static final long serialVersionUID = 1L;
	/**
	 * did : 关联用户id aid : 助理用户id
	 * 
	 */
	private String did;
	
	/**
	 * This is a primitive int, so it reads 0 until setIsValid is called, while the boxed
	 * createTime and the String fields read null.
	 */
	private int isValid;

	/** 建立关联关系时间 */
	private Long createTime;

	/** 关联关系id */
	private String relationId;

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	private String aid;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

}
