/*
 * A plain holder for one posted question: asker details, title and content, pictures, reward, post
 * time and several counters and flags. The counters, the reward, the settle flag and the validity
 * flag are all Strings, so numeric use needs parsing by the caller. askTime is a primitive long
 * that reads 0 until set. Every other field reads null until its setter runs. No method checks,
 * converts or relates one field to another.
 */
package com.ralroren.babamaidoctor.db.entity;

public class AskAnswerInfo {

	/**
	 * This is the record's own identifier and the only field without a descriptive comment.
	 * Nothing in the class checks it for presence or uniqueness.
	 */
	private String wendaId;

	public String getWendaId() {
		return wendaId;
	}

	public void setWendaId(String wendaId) {
		this.wendaId = wendaId;
	}

	/** 提问用户id */
	private String uid;
	/** 问题标题 */
	private String title;
	/** 问题内容 */
	private String content;
	/** 创建人姓名 */
	private String name;
	/** 创建人性别 */
	private String sex;
	/** 创建人年龄 */
	private String age;
	/** 图片信息 */
	private String pics;
	/** 给出悬赏 */
	private String rewardPrice;

	/** 发布本条时间 */
	private long askTime;
	/** 回复数 */
	private String postCount;
	/** 点赞数/推荐数 */
	private String dingCount;
	/** 收藏数 */
	private String favoriteCount;
	/** 分享数 */
	private String shareCount;
	/** 平台是否结单 */
	private String isSettle;
	/** 删除标志位 */
	private String isValid;
	
	//头像
	private String patientHeadPic;
	
	
	public String getPatientHeadPic() {
		return patientHeadPic;
	}

	public void setPatientHeadPic(String patientHeadPic) {
		this.patientHeadPic = patientHeadPic;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	/**
	 * Returns the reward as text, exactly as stored. A caller that adds or compares amounts has to
	 * parse it and handle null or non-numeric values.
	 */
	public String getRewardPrice() {
		return rewardPrice;
	}

	public void setRewardPrice(String rewardPrice) {
		this.rewardPrice = rewardPrice;
	}

	/**
	 * Returns 0 when setAskTime was never called, because a primitive long cannot be null.
	 */
	public long getAskTime() {
		return askTime;
	}

	public void setAskTime(long askTime) {
		this.askTime = askTime;
	}

	/**
	 * Counts are stored as Strings. Adding to one, for example "4" plus one reply, means parsing,
	 * incrementing and storing "5" back through the setter.
	 */
	public String getPostCount() {
		return postCount;
	}

	public void setPostCount(String postCount) {
		this.postCount = postCount;
	}

	public String getDingCount() {
		return dingCount;
	}

	public void setDingCount(String dingCount) {
		this.dingCount = dingCount;
	}

	public String getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public String getIsSettle() {
		return isSettle;
	}

	public void setIsSettle(String isSettle) {
		this.isSettle = isSettle;
	}

	/**
	 * Returns the flag as text, unlike the int isValid fields in PatientInfo and AssistantInfo.
	 * Comparisons must therefore use string equality.
	 */
	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

}
