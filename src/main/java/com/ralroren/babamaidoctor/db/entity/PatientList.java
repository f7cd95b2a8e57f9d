package com.ralroren.babamaidoctor.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One patient that follows the doctor, as listed by the server and cached in the patient_list
 * table. The remark name, when set, is shown instead of the nickname.
 */
@DatabaseTable(tableName = "patient_list")
public class PatientList implements Serializable {

	private static final long serialVersionUID = 1L;
	@DatabaseField(id = true)
	private String uid;
	@DatabaseField
	private String did; // 关注该患者的医生id，getPatientList按它查询
	@DatabaseField
	private String pid; // 就诊人id
	private String followId; // 关注关系id，不入库
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String remarkName;
	@DatabaseField
	private String userIcon;
	@DatabaseField
	private String sex;
	@DatabaseField
	private String age;
	private boolean selected; // 选择患者界面的勾选状态，不入库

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

	public String getRemarkName() {
		return remarkName;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
