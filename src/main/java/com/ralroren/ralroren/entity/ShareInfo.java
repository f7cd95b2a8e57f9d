/*
 * Carries what one share needs: a title, desc, link and imgUrl, plus bbmBussType and bbmBussId.
 * Each value is stored and returned exactly as set, with no checks or defaults.
 */
package com.ralroren.ralroren.entity;

public class ShareInfo {
	private String bbmBussType;
	private String bbmBussId;

	public String getBbmBussType() {
		return bbmBussType;
	}

	public void setBbmBussType(String bbmBussType) {
		this.bbmBussType = bbmBussType;
	}

	public String getBbmBussId() {
		return bbmBussId;
	}

	public void setBbmBussId(String bbmBussId) {
		this.bbmBussId = bbmBussId;
	}

	/**
	 * The share's display texts and image address; each stays null until its setter runs.
	 */
	private String title;
	private String desc;
	private String link;
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
