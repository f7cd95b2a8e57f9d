/*
 * Stores a follow-up-question notification as a row of wenda_askagain, keyed by notifyId. The
 * SocketInfo constructor turns the notification body into a JSON string with Gson and stamps the
 * local receipt time. getJsonValue later parses that string once into a cached JSONObject and
 * reads single keys from it. compareTo orders by createTime, newest first, so sorting a list puts
 * the latest notifications at the front.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.entity.SocketInfo;
import com.ralroren.ralroren.util.Utils;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答求助者追问的事件通知
 * 
 * 关于追问的消息便存储在本地
 * */
@DatabaseTable(tableName = "wenda_askagain")
public class WendaAskAgain implements Serializable,Comparable<WendaAskAgain> {
	/** 通知id */
	@DatabaseField(id = true)
	private String notifyId;
	/** 通知主体 */
	@DatabaseField
	private String notifyBody;
	@DatabaseField
	private String did;
	/** 服务端创建时间 */
	@DatabaseField
	private long createTime;
	/** 本地接收时间 */
	@DatabaseField
	private long receiveTime;
	/** 是否已读 */
	@DatabaseField
	private boolean isRead;
	
	/**
	 * This is the parsed form of notifyBody, built on the first getJsonValue call. It is
	 * transient, so Java serialization skips it and a deserialized copy parses the text again on
	 * demand.
	 */
	private transient JSONObject jsonObject;

	public WendaAskAgain() {
	}

	public WendaAskAgain(String notifyId,String notifyBody,
			String did, long createTime, long receiveTime, boolean isRead) {
		this.notifyId = notifyId;
		this.notifyBody = notifyBody;
		this.did = did;
		this.createTime = createTime;
		this.receiveTime = receiveTime;
		this.isRead = isRead;
	}
	
	/**
	 * did and isRead keep their defaults here (null and false). receiveTime is the device clock in
	 * milliseconds at construction, while createTime comes from the server side.
	 */
	public WendaAskAgain(SocketInfo socketInfo) {
		Gson gson = new Gson();
		this.notifyId = Utils.simplifyNotifyId(socketInfo.getNotifyId());
		this.notifyBody =gson.toJson(socketInfo.getNotifyBody());
		this.createTime = socketInfo.getCreateTime();
		this.receiveTime = System.currentTimeMillis();
		
	}
	
	/**
	 * 获取追问信息中JSON字符串的值
	 */
	public String getJsonValue(String param) {
		// Returns an empty string when the key is absent or when notifyBody cannot be parsed. A
		// parse error is only printed, not thrown.
		String value = "";
		try {
			if (jsonObject == null) {
				jsonObject = new JSONObject(notifyBody);
			}
			if (jsonObject.has(param)) {
				value = jsonObject.getString(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	// 按 createTime 降序排列，较新的在前
	@Override
	public int compareTo(WendaAskAgain another) {
		// Takes the difference as a long and maps its sign to 1, 0 or -1 rather than casting it to
		// int, which could wrap. For example, this=100 and another=200 gives 100 > 0 and returns
		// 1, so this one sorts after the newer one.
		long is=another.getCreateTime()-this.createTime;

			if(is>0)
			{	
				return 1;
			}
			else if (is==0)
			{
				return 0;
			}
			else
			{
				return -1;
			}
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

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

}
