package com.ralroren.babamaidoctor.bean;

/**
 * State of one IM subject: its comment status and IM stage (imStatus "0" means the consultation
 * has ended).
 */
public class IMStatusInfo {

	private String commentStatus;
	private String imStatus;

	public String getCommentStatus() {
		return commentStatus;
	}

	public String getImStatus() {
		return imStatus;
	}

}
