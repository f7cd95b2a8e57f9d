package com.ralroren.babamaidoctor.bean;

import java.io.Serializable;

/**
 * 医生用户信息: the logged-in doctor stored under "doctorInfo", and each doctor row of the
 * assistant screens.
 */
public class DoctorUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String did;
	private String name;
	private String sex; // "1" 男, 其他 女
	private long birthday; // 出生日期时间戳
	private String headPicUrl;
	private String idCardUrl;
	private String roleType; // 1 医生, 2 学生
	private String roleCheck; // 审核状态
	private String hospitalName;
	private String departmentName;
	private String doctorTitleName;
	private String doctorCertificate;
	private String schoolName;
	private String specialty;
	private String doctorDesc;
	private String twoDimensionCode;
	private String isAid; // "1" 已经是助手
	private String rid; // 助手关联关系id

	public String getDid() {
		return did;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public String getHeadPicUrl() {
		return headPicUrl;
	}

	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}

	public String getIdCardUrl() {
		return idCardUrl;
	}

	public String getRoleType() {
		return roleType;
	}

	public String getRoleCheck() {
		return roleCheck;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getDoctorTitleName() {
		return doctorTitleName;
	}

	public String getDoctorCertificate() {
		return doctorCertificate;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getSpecialty() {
		return specialty;
	}

	public String getDoctorDesc() {
		return doctorDesc;
	}

	public String getTwoDimensionCode() {
		return twoDimensionCode;
	}

	public String getIsAid() {
		return isAid;
	}

	public void setIsAid(String isAid) {
		this.isAid = isAid;
	}

	public String getRid() {
		return rid;
	}

}
