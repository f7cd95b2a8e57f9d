/*
 * Plain data holder for one question record and the patient who asked it, with getters, setters
 * and a toString that prints every field. Every field is a string except askTime, which is a long,
 * so counts, the price and flags such as isSettle and isValid are kept as text and callers must
 * parse them before doing arithmetic or comparisons. Unlike the other beans here, the class does
 * not implement Serializable, so it cannot be put into an Intent or Bundle as a Serializable.
 */
package com.ralroren.babamaidoctor.bean;

public class AskAnswerInfo {
	private String wendaId;
	private String uid;
	private String title;
	private String content;
	private String name;
	/**
	 * ageV2 and sexV2 sit beside age and sex as separate fields; each getter returns its own
	 * field, and nothing here converts between the two pairs.
	 */
	private String ageV2;
	private String sexV2;
	private String sex;
	private String age;
	/**
	 * pics is a single string; splitting it into several images is left to callers.
	 */
	private String pics;
	private String rewardPrice;
	/**
	 * askTime is the only numeric field, and this class does not fix its unit.
	 */
	private long askTime;
	private String postCount;
	private String dingCount;
	private String favoriteCount;
	private String shareCount;
	private String isSettle;
	private String isValid;
	
	private String patientHeadPic;
	
	public String getAgeV2() {
		return ageV2;
	}

	public void setAgeV2(String ageV2) {
		this.ageV2 = ageV2;
	}

	public String getSexV2() {
		return sexV2;
	}

	public void setSexV2(String sexV2) {
		this.sexV2 = sexV2;
	}

	public String getWendaId() {
		return wendaId;
	}

	public void setWendaId(String wendaId) {
		this.wendaId = wendaId;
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

	public String getRewardPrice() {
		return rewardPrice;
	}

	public void setRewardPrice(String rewardPrice) {
		this.rewardPrice = rewardPrice;
	}

	public long getAskTime() {
		return askTime;
	}

	public void setAskTime(long askTime) {
		this.askTime = askTime;
	}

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

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getPatientHeadPic() {
		return patientHeadPic;
	}

	public void setPatientHeadPic(String patientHeadPic) {
		this.patientHeadPic = patientHeadPic;
	}

	/**
	 * The output includes content and the full pics string, so a logged instance can be long.
	 */
	@Override
	public String toString() {
		return "AskAnswerInfo [wendaId=" + wendaId + ", uid=" + uid
				+ ", title=" + title + ", content=" + content + ", name="
				+ name + ", ageV2=" + ageV2 + ", sexV2=" + sexV2 + ", sex="
				+ sex + ", age=" + age + ", pics=" + pics + ", rewardPrice="
				+ rewardPrice + ", askTime=" + askTime + ", postCount="
				+ postCount + ", dingCount=" + dingCount + ", favoriteCount="
				+ favoriteCount + ", shareCount=" + shareCount + ", isSettle="
				+ isSettle + ", isValid=" + isValid + ", patientHeadPic="
				+ patientHeadPic + "]";
	}

	
}
