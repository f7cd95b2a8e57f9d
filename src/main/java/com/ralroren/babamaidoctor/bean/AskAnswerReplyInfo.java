package com.ralroren.babamaidoctor.bean;

/**
 * One reply in a question or interview thread. contentType "6" means content is JSON with
 * "textContent" and a comma separated "picUrl"; any other type is plain text. userType "1"
 * marks a doctor.
 */
public class AskAnswerReplyInfo {

	private String userId;
	private String userType;
	private String name;
	private String headPic;
	private String toName;
	private String contentType;
	private String content;
	private long createTime;

	public String getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	public String getName() {
		return name;
	}

	public String getHeadPic() {
		return headPic;
	}

	public String getToName() {
		return toName;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

}
