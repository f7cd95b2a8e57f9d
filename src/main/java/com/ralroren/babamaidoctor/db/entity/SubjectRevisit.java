/*
 * Maps a row of the deprecated subject_revisit table through ORMLite, keyed by subjectId. It has
 * the same patient, order and price columns as SubjectInquiry, plus lastMedicalId and
 * commentStatus. Rows can be built from explicit values, from a CacheSubjectInfo plus a separate
 * serviceId, or from a SubsequentInfo, and the no-argument constructor lets ORMLite create
 * instances while reading. No constructor sets commentStatus, so it stays null until
 * setCommentStatus is called.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.babamaidoctor.bean.CacheSubjectInfo;
import com.ralroren.babamaidoctor.bean.SubsequentInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 复诊问诊表
 */
@DatabaseTable(tableName = "subject_revisit")
@Deprecated
public class SubjectRevisit {

	/* 评论状态 */
	@DatabaseField
	private String commentStatus;
	/* 服务id */
	@DatabaseField
	private String serviceId;
	/* 一般做id */
	@DatabaseField(id = true)
	private String subjectId;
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
	/*** 下单时间 */
	@DatabaseField
	private long orderCreateTime;
	/*** 初诊邦保号 */
	@DatabaseField
	private String lastMedicalId;

	/**
	 * Copies every column except commentStatus straight from the parameters, with lastMedicalId
	 * taken last.
	 */
	public SubjectRevisit(String subjectId, String serviceId, String orderId,
			String medicalId, String uid, String patientHeadPic, String name,
			String sex, String age, String goodsTotalPrice,
			String rewardPrice, String totalPrice, long seckillTime,
			long orderCreateTime, String lastMedicalId) {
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
		this.lastMedicalId = lastMedicalId;

	}

	/**
	 * Required by ORMLite to create an instance before it fills the fields from a row.
	 */
	public SubjectRevisit() {
		super();
	}

	/**
	 * Takes serviceId from the caller and keeps the cached seckillTime. It does not copy
	 * lastMedicalId, so rows built this way store it as null.
	 */
	public SubjectRevisit(CacheSubjectInfo cacheSubjectInfo,String serviceId) {
		super();
		this.serviceId = serviceId;
		this.subjectId = cacheSubjectInfo.getSubjectId();
		this.orderId = cacheSubjectInfo.getOrderId();
		this.medicalId = cacheSubjectInfo.getMedicalId();
		this.uid = cacheSubjectInfo.getUid();
		this.patientHeadPic = cacheSubjectInfo.getUserHeadPic();
		this.name = cacheSubjectInfo.getUserName();
		this.sex = cacheSubjectInfo.getUserSex();
		this.age = cacheSubjectInfo.getUserAge();
		// Prices become text through String.valueOf before being stored.
		this.goodsTotalPrice = String.valueOf(cacheSubjectInfo.getGoodsTotalPrice());
		this.rewardPrice = String.valueOf(cacheSubjectInfo.getRewardPrice());
		this.totalPrice = String.valueOf(cacheSubjectInfo.getTotalPrice());
		this.seckillTime = cacheSubjectInfo.getSeckillTime();
		this.orderCreateTime = cacheSubjectInfo.getOrderCreateTime();
	}

	public String getLastMedicalId() {
		return lastMedicalId;
	}

	public void setLastMedicalId(String lastMedicalId) {
		this.lastMedicalId = lastMedicalId;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	/**
	 * In the shown code this is the only way to give commentStatus a value.
	 */
	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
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
	 * Fills the same values as SubjectIndex(SubsequentInfo), but through the setters and without a
	 * type column. Unlike the cache path, it also copies lastMedicalId.
	 */
	public SubjectRevisit(SubsequentInfo subsequentInfo) {
		super();
		
		this.setAge(subsequentInfo.getUserAge());
		// Calling toString on a null price from SubsequentInfo throws NullPointerException, so
		// construction fails.
		this.setGoodsTotalPrice(subsequentInfo.getGoodsTotalPrice().toString());
		this.setMedicalId(subsequentInfo.getMedicalId());
		this.setLastMedicalId(subsequentInfo.getLastMedicalId());
		this.setName(subsequentInfo.getUserName());
		this.setOrderCreateTime(subsequentInfo.getOrderCreateTime());
		this.setOrderId(subsequentInfo.getOrderId());
		this.setPatientHeadPic(subsequentInfo.getUserHeadPic());
		this.setRewardPrice(subsequentInfo.getRewardPrice().toString());
		// The seckill time is the construction time in milliseconds, not a value from the source.
		this.setSeckillTime(System.currentTimeMillis());
		this.setServiceId(subsequentInfo.getServiceId());
		this.setSex(subsequentInfo.getUserSex());
		// The key comes from getFuzhenId, so a repeated value addresses the same row.
		this.setSubjectId(subsequentInfo.getFuzhenId());
		this.setTotalPrice(subsequentInfo.getTotalPrice().toString());
		this.setUid(subsequentInfo.getUid());
	}

}
