/*
 * Stores a doctor-facing notice as one row of the doctor_notice table through ORMLite, keyed by
 * notifyId, with its payload kept as JSON text in notifyBody. A notice is built from raw values or
 * from an incoming SocketInfo, whose body Gson turns into JSON. getJsonValue parses that text once
 * and caches the result. compareTo orders notices newest first by createTime.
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

@DatabaseTable(tableName = "doctor_notice")
public class DoctorNotice implements Serializable , Comparable<DoctorNotice>{
	@DatabaseField(id=true)
    private String notifyId;
	@DatabaseField
	private String notifyBody;
	@DatabaseField
	private String did;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long receiveTime;
	@DatabaseField
	private boolean isRead;
	
	/**
	 * Cache filled by getJsonValue. It has no column and is transient, so it is neither stored nor
	 * Java-serialised. setNotifyBody does not clear it, so call setJsonObject(null) after changing
	 * the body to force a re-parse.
	 */
	private transient JSONObject jsonObject;
	
	public DoctorNotice(){
		
	}
	public DoctorNotice(String notifyId, String notifyBody, String did,
			long createTime, long receiveTime, boolean isRead) {
		super();
		this.notifyId = notifyId;
		this.notifyBody = notifyBody;
		this.did = did;
		this.createTime = createTime;
		this.receiveTime = receiveTime;
		this.isRead = isRead;
	}
	/**
	 * did is not set here and stays null, and isRead stays false. receiveTime is the local clock
	 * at construction, not a value from the socket.
	 */
	public DoctorNotice(SocketInfo socketInfo) {
		Gson gson = new Gson();
		this.notifyId = Utils.simplifyNotifyId(socketInfo.getNotifyId());
		this.notifyBody = gson.toJson(socketInfo.getNotifyBody());
		this.createTime = socketInfo.getCreateTime();
		this.receiveTime= System.currentTimeMillis();
	}
	/**
	 * Returns "" both when the key is absent and when notifyBody cannot be parsed, so callers
	 * cannot tell the two apart.
	 */
	public String getJsonValue(String key){
		try {
			if(jsonObject == null){
				jsonObject = new JSONObject(notifyBody);
			}
			if(jsonObject.has(key)){
				return jsonObject.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Example: this at 100 and another at 200 gives r = 100 and a result of 1, so this sorts after
	 * the later notice.
	 */
	@Override
	public int compareTo(DoctorNotice another) {
		long r = another.getCreateTime() - createTime;
		if (r > 0) {
			return 1;
		} else if (r == 0) {
			return 0;
		} else if (r < 0) {
			return -1;
		}
		return 0;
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
