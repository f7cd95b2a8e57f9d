/*
 * Carries the fields of one reply and turns them into request parameters. TransToMap reads the
 * stored token and chooses a content type and content form from whether pics is empty. It then
 * passes the map through ParamsUtils.requestMapParam4Http. getCustomContent supplies the content,
 * either as raw text or as JSON holding the text and the pictures. toName, postContentLength and
 * localPics are stored but never put into the map.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复问题名称和回复问题时的实体类
 */
public class InterviewReplyEntity  {
	private String postToUid = "";
	private String postToType;
	/**
	 * 回复内容
	 */
	private String postContent;
	/**
	 * 帖子ID
	 */
	private String interviewId;
	private String pics;
	private String postContentLength;
	private String toName;

	public InterviewReplyEntity() {
	}

	/**
	 * The localPics field initializer has already run before this body, so the list passed in
	 * replaces the empty default. Passing null leaves the field null.
	 */
	public InterviewReplyEntity(String toName,String postToUid, String postToType, String postContent,
                                String interviewId, String pics, String postContentLength, ArrayList<String> localPics) {
		this.toName = toName;
		this.postToUid = postToUid;
		this.postToType = postToType;
		this.postContent = postContent;
		this.interviewId = interviewId;
		this.pics = pics;
		this.postContentLength = postContentLength;
		this.localPics = localPics;
	}

	/**
	 * 本地图片
	 */
	private ArrayList<String> localPics = new ArrayList<String>();

	public ArrayList<String> getLocalPics() {
		return localPics;
	}

	public void setLocalPics(ArrayList<String> localPics) {
		this.localPics = localPics;
	}

	public String getPostToUid() {
		return postToUid;
	}

	public void setPostToUid(String postToUid) {
		this.postToUid = postToUid;
	}

	public String getPostToType() {
		return postToType;
	}

	public void setPostToType(String postToType) {
		this.postToType = postToType;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getInterviewId() {
		return interviewId;
	}

	public void setInterviewId(String interviewId) {
		this.interviewId = interviewId;
	}

	public String getPostContentLength() {
		return postContentLength;
	}

	public void setPostContentLength(String postContentLength) {
		this.postContentLength = postContentLength;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	/**
	 * 到网络请求的参数Map，出错时返回null
	 */
	public Map<String,String> TransToMap(){
		Map<String,String> map = null;
		try {
			map = new HashMap<String, String>();
			String token = FileStorage.getInstance().getValue("token");
			map.put("token", token);
			map.put("interviewId",interviewId);
			// Only emptiness is tested. For example, pics "" gives contentType "1" and plain-text
			// content, while pics "a.jpg" gives "6" and JSON content. A string of spaces counts as
			// pictures.
			map.put("contentType",  (pics.isEmpty() == true ? 1 : 6) + "");
			map.put("postContent", getCustomContent());
			map.put("postToUid", postToUid);
			map.put("postToType", postToType);

			// The map returned here replaces the local one, so the caller gets whatever
			// requestMapParam4Http produced.
			map = ParamsUtils.requestMapParam4Http(map);
		}catch (Exception e){
			// Any exception, including a null pics failing on isEmpty, ends with null returned
			// instead of a partly built map.
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	/**
	 * Returns {"textContent": postContent, "picUrl": pics} when pics is not empty. If a
	 * JSONException is thrown it returns null, which TransToMap then puts as postContent.
	 */
	private String getCustomContent(){
		String mCustomContent = null;
		if(pics.isEmpty()){
			mCustomContent = postContent;
		}else{
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("textContent",postContent);
				jsonObject.put("picUrl",pics);
				mCustomContent =  jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mCustomContent;
	}
}
