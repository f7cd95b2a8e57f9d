/*
 * Maps one row of the subject_add table through ORMLite, keyed by subjectId, with patient details,
 * prices as text and the order's timing. The class is marked deprecated. Three constructors fill
 * it from different sources: raw values, a CacheSubjectInfo plus a service id, or an AddInfo. Each
 * converts prices, dates and the half-day slot in its own way, so the same column can hold
 * differently formatted text depending on which constructor built the record.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.bean.CacheSubjectInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@Deprecated
@DatabaseTable(tableName = "subject_add")
public class SubjectAdd {
	@DatabaseField(id = true)
	private String subjectId;
	@DatabaseField
	private String serviceId;
	@DatabaseField
	private String orderId;
	@DatabaseField
	private String medicalId;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String patientHeadPic;
	@DatabaseField
	private String name;
	@DatabaseField
	private String sex;
	@DatabaseField
	private String age;
	/**
	 * The three prices are kept as Strings, and their format depends on the constructor that
	 * filled them.
	 */
	@DatabaseField
	private String goodsTotalPrice;
	@DatabaseField
	private String rewardPrice;
	@DatabaseField
	private String totalPrice;
	/**
	 * The CacheSubjectInfo constructor fills this from the source, but the AddInfo constructor
	 * fills it from the local clock.
	 */
	@DatabaseField
	private long seckillTime;
	@DatabaseField
	private long orderCreateTime;
	@DatabaseField
	private String hosiptal;
	@DatabaseField
	private String addDate;
	/**
	 * Half-day slot. The CacheSubjectInfo constructor stores a Chinese morning or afternoon label
	 * here. The AddInfo constructor copies the source value unchanged.
	 */
	@DatabaseField
	private String addAp;
	@DatabaseField
	private String lastMedicalId;
	@DatabaseField
	private String mobile;
	
	


	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLastMedicalId() {
		return lastMedicalId;
	}

	public void setLastMedicalId(String lastMedicalId) {
		this.lastMedicalId = lastMedicalId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMedicalId() {
		return medicalId;
	}

	public void setMedicalId(String medicalId) {
		this.medicalId = medicalId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPatientHeadPic() {
		return patientHeadPic;
	}

	public void setPatientHeadPic(String patientHeadPic) {
		this.patientHeadPic = patientHeadPic;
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

	public String getGoodsTotalPrice() {
		return goodsTotalPrice;
	}

	public void setGoodsTotalPrice(String goodsTotalPrice) {
		this.goodsTotalPrice = goodsTotalPrice;
	}

	public String getRewardPrice() {
		return rewardPrice;
	}

	public void setRewardPrice(String rewardPrice) {
		this.rewardPrice = rewardPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public long getSeckillTime() {
		return seckillTime;
	}

	public void setSeckillTime(long seckillTime) {
		this.seckillTime = seckillTime;
	}

	public long getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(long orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public String getHosiptal() {
		return hosiptal;
	}

	public void setHosiptal(String hosiptal) {
		this.hosiptal = hosiptal;
	}

	
	

	/**
	 * Takes eighteen positional values but no mobile, so mobile stays null on objects built here.
	 */
	public SubjectAdd(String subjectId, String serviceId, String orderId,
			String medicalId, String uid, String patientHeadPic, String name,
			String sex, String age, String goodsTotalPrice,
			String rewardPrice, String totalPrice, long seckillTime,
			long orderCreateTime, String hosiptal,String addDate,String addAp,String lastMedicalId) {
		super();
		this.subjectId = subjectId;
		this.serviceId = serviceId;
		this.orderId = orderId;
		this.medicalId = medicalId;
		this.uid = uid;
		this.patientHeadPic = patientHeadPic;
		this.name = name;
		this.sex = sex;
		this.age = age;
		this.goodsTotalPrice = goodsTotalPrice;
		this.rewardPrice = rewardPrice;
		this.totalPrice = totalPrice;
		this.seckillTime = seckillTime;
		this.orderCreateTime = orderCreateTime;
		this.hosiptal = hosiptal;
		this.addDate = addDate;
		this.addAp = addAp;
		this.lastMedicalId = lastMedicalId;
	}

	public String getAddAp() {
		return addAp;
	}

	public void setAddAp(String addAp) {
		this.addAp = addAp;
	}

	public SubjectAdd(){
		
	}
	/**
	 * Prices and addDate go through String.valueOf, so they hold the plain text of whatever value
	 * the info carries. An addAp of "1" becomes the morning label and "2" the afternoon label. Any
	 * other value leaves addAp null.
	 */
	public SubjectAdd(CacheSubjectInfo csi, String serviceId) {
		this.serviceId = serviceId;
		this.subjectId = csi.getSubjectId();
		this.orderId = csi.getOrderId();
		this.medicalId = csi.getMedicalId();
		this.uid = csi.getUid();
		this.patientHeadPic = csi.getUserHeadPic();
		this.name = csi.getUserName();
		this.sex = csi.getUserSex();
		this.age = csi.getUserAge();
		this.goodsTotalPrice = String.valueOf(csi.getGoodsTotalPrice());
		this.rewardPrice = String.valueOf(csi.getRewardPrice());
		this.totalPrice = String.valueOf(csi.getTotalPrice());
		this.seckillTime =csi.getSeckillTime();
		this.orderCreateTime = csi.getOrderCreateTime();
		this.hosiptal = csi.getHosiptal();
		this.addDate = String.valueOf(csi.getAddDate());
		this.lastMedicalId = csi.getLastMedicalId();
		if(csi.getAddAp().equals("1")){
			this.addAp = "上午";
		}else if(csi.getAddAp().equals("2")){
			this.addAp = "下午";
		}
		// Replaces a null lastMedicalId with "", so this path never stores null in that column.
		this.lastMedicalId = csi.getLastMedicalId() != null ?csi.getLastMedicalId():"";
		this.mobile     = csi.getMobile();
	}
	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	/**
	 * Here subjectId comes from getJiahaoId, prices pass through Utils.getMoney, and age is the
	 * String.valueOf text of getUserAge. addDate comes from getSeetime. seckillTime is the
	 * construction time, not a value from the source.
	 */
	public SubjectAdd(AddInfo addi) {
		this.subjectId = addi.getJiahaoId();
		this.serviceId = addi.getServiceId();
		this.orderId = addi.getOrderId();
		this.medicalId = addi.getMedicalId();
		this.uid = addi.getUid();
		this.patientHeadPic = addi.getUserHeadPic();
		this.name = addi.getUserName();
		this.sex = addi.getUserSex();
		this.age = String.valueOf(addi.getUserAge());
		this.goodsTotalPrice =  Utils.getMoney(addi.getGoodsTotalPrice());
		this.rewardPrice = Utils.getMoney(addi.getRewardPrice());
		this.totalPrice = Utils.getMoney(addi.getTotalPrice());
		this.seckillTime =System.currentTimeMillis();
		this.orderCreateTime = addi.getOrderCreateTime();
		this.hosiptal = addi.getHospital();
		this.addDate = addi.getSeetime();
		this.addAp = addi.getAddAp();
		this.lastMedicalId = addi.getLastMedicalId();
		this.mobile     = addi.getMobile();
	}

}
