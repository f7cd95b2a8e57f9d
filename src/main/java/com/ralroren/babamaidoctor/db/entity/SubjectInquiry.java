/*
 * Maps a row of the deprecated subject_inquiry table through ORMLite, keyed by subjectId. It has
 * the patient, order and price columns that SubjectIndex also has, but no type, visit or chat
 * fields. Its constructors fill it from explicit values, from a CacheSubjectInfo plus a separate
 * serviceId, or from an InquiryInfo, and the no-argument one serves ORMLite when reading rows.
 * Prices are kept as strings and both times as long values.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.babamaidoctor.bean.CacheSubjectInfo;
import com.ralroren.babamaidoctor.bean.InquiryInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 初诊问诊表
 */
@DatabaseTable(tableName = "subject_inquiry")
@Deprecated
public class SubjectInquiry {

	/* 一般做id */
	@DatabaseField(id=true)
	private String subjectId;
	/* 服务id */
	@DatabaseField
	private String serviceId;
	/* 订单id */	
	@DatabaseField
	private String orderId;
	/* 邦保id */	
	@DatabaseField
	private String medicalId;
	/* 用户id */	
	@DatabaseField
	private String uid;
	/* 患者头像 */	
	@DatabaseField
	private String patientHeadPic;
	/* 患者姓名 */	
	@DatabaseField
	private String name;
	/* 患者性别 */	
	@DatabaseField
	private String sex;
	/* 患者年龄 */	
	@DatabaseField
	private String age;
	/* 商品总价 */	
	@DatabaseField
	private String goodsTotalPrice;
	/* 悬赏价格 */	
	@DatabaseField
	private String rewardPrice;
	/* 总价格 */	
	@DatabaseField
	private String totalPrice;
	/* 秒杀成功时间 */	
	@DatabaseField
	private long seckillTime;
	/**
	 *下单时间
	 */
	@DatabaseField
	private long orderCreateTime ;
	
	/**
	 * Assigns every column directly from its parameters, in declaration order, without checking or
	 * converting any value.
	 */
	public SubjectInquiry(String subjectId, String serviceId, String orderId,
			String medicalId, String uid, String patientHeadPic, String name,
			String sex, String age, String goodsTotalPrice,
			String rewardPrice, String totalPrice, long seckillTime,
			long orderCreateTime) {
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
	}

	/**
	 * ORMLite needs this to create an instance before it fills the fields from a query result.
	 */
	public SubjectInquiry() {
		super();
	}
	/**
	 * The serviceId comes from the caller rather than from the cache object, and seckillTime is
	 * copied as stored instead of being reset to the current time.
	 */
	public SubjectInquiry(CacheSubjectInfo cacheSubjectInfo,String serviceId) {
		super();
		this.subjectId = cacheSubjectInfo.getSubjectId();
		this.serviceId = serviceId;
		this.orderId = cacheSubjectInfo.getOrderId();
		this.medicalId = cacheSubjectInfo.getMedicalId();
		this.uid = cacheSubjectInfo.getUid();
		this.patientHeadPic = cacheSubjectInfo.getUserHeadPic();
		this.name = cacheSubjectInfo.getUserName();
		this.sex = cacheSubjectInfo.getUserSex();
		this.age = cacheSubjectInfo.getUserAge();
		// String.valueOf turns each price into its text form before storage.
		this.goodsTotalPrice = String.valueOf(cacheSubjectInfo.getGoodsTotalPrice());
		this.rewardPrice = String.valueOf(cacheSubjectInfo.getRewardPrice());
		this.totalPrice = String.valueOf(cacheSubjectInfo.getTotalPrice());
		this.seckillTime = cacheSubjectInfo.getSeckillTime();
		this.orderCreateTime = cacheSubjectInfo.getOrderCreateTime();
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
	/**
	 * Fills the fields through the setters rather than by direct assignment. The values match
	 * SubjectIndex(InquiryInfo), except that this table has no type or symptom column.
	 */
	public SubjectInquiry(InquiryInfo inquiryInfo) {
		super();
		
		this.setAge(inquiryInfo.getUserAge());
		// toString on the price values throws NullPointerException if InquiryInfo returns a null
		// price, so construction fails before any row exists.
		this.setGoodsTotalPrice(inquiryInfo.getGoodsTotalPrice().toString());
		this.setMedicalId(inquiryInfo.getMedicalId());
		this.setName(inquiryInfo.getUserName());
		this.setOrderCreateTime(inquiryInfo.getOrderCreateTime());
		this.setOrderId(inquiryInfo.getOrderId());
		this.setPatientHeadPic(inquiryInfo.getUserHeadPic());
		this.setRewardPrice(inquiryInfo.getRewardPrice().toString());
		// Stamped with the construction time in milliseconds, not taken from the inquiry.
		this.setSeckillTime(System.currentTimeMillis());
		this.setServiceId(inquiryInfo.getServiceId());
		this.setSex(inquiryInfo.getUserSex());
		// The primary key comes from getWenzhenId, so two inquiries with the same value address
		// the same row.
		this.setSubjectId(inquiryInfo.getWenzhenId());
		this.setTotalPrice(inquiryInfo.getTotalPrice().toString());
		this.setUid(inquiryInfo.getUid());
	}
	
	

}
