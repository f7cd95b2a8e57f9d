package com.ralroren.babamaidoctor.bean;

import java.io.Serializable;

/**
 * One followed patient as the doctor sees him: profile, contact, and the doctor's own remark
 * name, condition note and note pictures (comma separated urls). Passed between screens as the
 * "patient" extra.
 */
public class Patient4Present implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid;
	private String pid; // 就诊人id
	private String followId; // 关注关系id
	private String nickname;
	private String userIcon;
	private String sex;
	private String age;
	private String mobile;
	private String remarkName;
	private String remarkDesc;
	private String remarkPics;

	public String getUid() {
		return uid;
	}

	public String getPid() {
		return pid;
	}

	public String getFollowId() {
		return followId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getRemarkDesc() {
		return remarkDesc;
	}

	public void setRemarkDesc(String remarkDesc) {
		this.remarkDesc = remarkDesc;
	}

	public String getRemarkPics() {
		return remarkPics;
	}

	public void setRemarkPics(String remarkPics) {
		this.remarkPics = remarkPics;
	}

}
