/*
 * Maps one row of the subject_index table through ORMLite, keyed by subjectId, holding one
 * subject's patient, order, price, visit and chat details. Each converting constructor copies a
 * different source object into the same columns. AddInfo and CacheSubjectInfo fill the visit date,
 * half-day label and hospital. InquiryInfo fixes type to "2" and adds the symptom, while
 * SubsequentInfo fixes type to "5" and adds the first-visit medical id. Fields a source does not
 * supply keep Java defaults (null or 0), and compareTo orders rows by activityTime with the latest
 * first.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.db.entity.AddInfo;
import com.ralroren.babamaidoctor.bean.CacheSubjectInfo;
import com.ralroren.babamaidoctor.bean.InquiryInfo;
import com.ralroren.babamaidoctor.bean.SubsequentInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 题目表
 */
@DatabaseTable(tableName = "subject_index")
public class SubjectIndex implements Serializable, Comparable<SubjectIndex> {

	/**
	 * Kept fixed so that serialized instances stay readable after compatible changes to the field
	 * list, since the class implements Serializable.
	 */
	private static final long serialVersionUID = 1L;
	/* 一般做id */
	@DatabaseField(id = true)
	private String subjectId;
	/* 类型 */
	@DatabaseField
	private String type;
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
	 * 下单时间
	 */
	@DatabaseField
	private long orderCreateTime;
	/**
	 * 就诊医院
	 */
	@DatabaseField
	private String hosiptal;
	/**
	 * 就诊日期
	 */
	@DatabaseField
	private String addDate;
	/**
	 * 上下午
	 */
	@DatabaseField
	private String addAp;
	/**
	 * 初诊邦保号
	 */
	@DatabaseField
	private String lastMedicalId;
	/**
	 * 手机号码
	 */
	@DatabaseField
	private String mobile;
	/**
	 * IM状态
	 */
	@DatabaseField
	private String imStatus;
	/**
	 * 评论状态
	 */
	@DatabaseField
	private String commentStatus;
	/**
	 * 活动时间
	 */
	@DatabaseField
	private long activityTime;
	/**
	 * ORMLite takes the column name from the field name by default, so this column is named
	 * Symptom with a capital S, and renaming the field renames the column unless columnName is
	 * set.
	 */
	@DatabaseField
	private String Symptom;
	/**
	 * 医生id
	 */
	@DatabaseField
	private String did;
	/**
	 * In the shown code only the all-values constructor and setAcceptTime write this field, and
	 * every converting constructor leaves it at 0.
	 */
	@DatabaseField
	private long acceptTime;
	/**
	 * 提示内容
	 */
	@DatabaseField
	private String activityText;
	/**
	 * 未读消息数量
	 */
	@DatabaseField
	private int numCount;

	/**
	 * ORMLite needs a no-argument constructor so it can create an instance while reading a row and
	 * then fill the fields itself.
	 */
	public SubjectIndex() {
		super();
	}

	/**
	 * Converts an AddInfo, taking the key from getJiahaoId. It leaves did, imStatus,
	 * commentStatus, Symptom, activityTime and numCount unset, so such a row has activityTime 0
	 * and sorts after every row with a positive activity time.
	 */
	public SubjectIndex(AddInfo addInfo) {
		super();
		this.subjectId = addInfo.getJiahaoId();
		this.type = addInfo.getGoodsType();
		this.serviceId = addInfo.getServiceId();
		this.orderId = addInfo.getOrderId();
		this.medicalId = addInfo.getMedicalId();
		this.uid = addInfo.getUid();
		this.patientHeadPic = addInfo.getUserHeadPic();
		this.name = addInfo.getUserName();
		this.sex = addInfo.getUserSex();
		// String.valueOf turns the age into text, so 35 becomes "35".
		this.age = String.valueOf(addInfo.getUserAge());
		// The three prices go through Utils.getMoney before being stored as strings, while the
		// other constructors call toString or String.valueOf directly.
		this.goodsTotalPrice = Utils.getMoney(addInfo.getGoodsTotalPrice());
		this.rewardPrice = Utils.getMoney(addInfo.getRewardPrice());
		this.totalPrice = Utils.getMoney(addInfo.getTotalPrice());
		// Set to the time of construction in milliseconds rather than taken from the source.
		this.seckillTime = System.currentTimeMillis();
		this.orderCreateTime = addInfo.getOrderCreateTime();
		this.hosiptal = addInfo.getServiceAddress();
		this.addDate = String.valueOf(addInfo.getStartTime());
		// The time type code is stored as a label: "1" gives 上午, "2" gives 下午, and any other
		// value, null included, leaves addAp null. Calling equals on the literal means a null code
		// does not throw.
		if ("1".equals(addInfo.getTimeType())) {
			this.addAp = "上午";
		} else if ("2".equals(addInfo.getTimeType())) {
			this.addAp = "下午";
		}
		this.lastMedicalId = addInfo.getLastMedicalId();
		this.mobile = addInfo.getMobile();
	}

	/**
	 * Converts an InquiryInfo, leaving the hospital, visit date, half-day label, mobile and
	 * lastMedicalId null.
	 */
	public SubjectIndex(InquiryInfo inquiryInfo) {
		super();
		
		this.age = inquiryInfo.getUserAge();
		// toString is called on each price value, so a null price from the source throws
		// NullPointerException here.
		this.goodsTotalPrice = inquiryInfo.getGoodsTotalPrice().toString();
		this.medicalId = inquiryInfo.getMedicalId();
		this.name = inquiryInfo.getUserName();
		this.orderCreateTime = inquiryInfo.getOrderCreateTime();
		this.orderId = inquiryInfo.getOrderId();
		this.patientHeadPic = inquiryInfo.getUserHeadPic();
		this.rewardPrice = inquiryInfo.getRewardPrice().toString();
		this.seckillTime = System.currentTimeMillis();
		// Type is fixed here rather than read from the source, and the SubsequentInfo path uses
		// "5" instead.
		this.type = "2";
		this.sex = inquiryInfo.getUserSex();
		this.subjectId = inquiryInfo.getWenzhenId();
		this.serviceId = inquiryInfo.getServiceId();
		this.totalPrice = inquiryInfo.getTotalPrice().toString();
		this.uid = inquiryInfo.getUid();
		this.Symptom = inquiryInfo.getSymptom();
	}

	/**
	 * Converts a SubsequentInfo; unlike the inquiry path it copies lastMedicalId but no symptom,
	 * and the hospital, visit date and mobile stay null.
	 */
	public SubjectIndex(SubsequentInfo subsequentInfo) {
		super();
		
		this.age = subsequentInfo.getUserAge();
		this.goodsTotalPrice = subsequentInfo.getGoodsTotalPrice().toString();
		this.medicalId = subsequentInfo.getMedicalId();
		this.lastMedicalId = subsequentInfo.getLastMedicalId();
		this.name = subsequentInfo.getUserName();
		this.orderCreateTime = subsequentInfo.getOrderCreateTime();
		this.orderId = subsequentInfo.getOrderId();
		this.patientHeadPic = subsequentInfo.getUserHeadPic();
		this.rewardPrice = subsequentInfo.getRewardPrice().toString();
		this.seckillTime = System.currentTimeMillis();
		this.type = "5";
		this.sex = subsequentInfo.getUserSex();
		this.subjectId = subsequentInfo.getFuzhenId();
		this.serviceId = subsequentInfo.getServiceId();
		this.totalPrice = subsequentInfo.getTotalPrice().toString();
		this.uid = subsequentInfo.getUid();
	}

	/**
	 * Converts a CacheSubjectInfo, presetting imStatus to "1" and commentStatus to "0". It keeps
	 * the cached seckillTime instead of stamping the current time.
	 */
	public SubjectIndex(CacheSubjectInfo cacheSubjectInfo) {
		super();
		this.imStatus = "1";
		this.commentStatus = "0";
		this.medicalId = cacheSubjectInfo.getMedicalId();
		this.subjectId = cacheSubjectInfo.getSubjectId();
		this.type = cacheSubjectInfo.getGoodsType();
		this.orderId = cacheSubjectInfo.getOrderId();
		this.medicalId = cacheSubjectInfo.getMedicalId();
		this.uid = cacheSubjectInfo.getUid();
		this.patientHeadPic = cacheSubjectInfo.getUserHeadPic();
		this.name = cacheSubjectInfo.getUserName();
		this.sex = cacheSubjectInfo.getUserSex();
		this.age = cacheSubjectInfo.getUserAge();
		this.goodsTotalPrice = String.valueOf(cacheSubjectInfo.getGoodsTotalPrice());
		this.rewardPrice = String.valueOf(cacheSubjectInfo.getRewardPrice());
		this.totalPrice = String.valueOf(cacheSubjectInfo.getTotalPrice());
		this.seckillTime = cacheSubjectInfo.getSeckillTime();
		this.orderCreateTime = cacheSubjectInfo.getOrderCreateTime();
		this.hosiptal = cacheSubjectInfo.getHosiptal();
		this.addDate = String.valueOf(cacheSubjectInfo.getAddDate());
		this.lastMedicalId = cacheSubjectInfo.getLastMedicalId();
		// Uses the same mapping as the AddInfo path, "1" to 上午 and "2" to 下午; any other code
		// leaves addAp null.
		if ("1".equals(cacheSubjectInfo.getAddAp())) {
			this.addAp = "上午";
		} else if ("2".equals(cacheSubjectInfo.getAddAp())) {
			this.addAp = "下午";
		}
		// A null lastMedicalId is stored as an empty string, which overrides the plain copy made a
		// few statements earlier, so rows from this path never hold null here.
		if (cacheSubjectInfo.getLastMedicalId() != null) {
			this.lastMedicalId = cacheSubjectInfo.getLastMedicalId();
		} else
			this.lastMedicalId = "";
		this.mobile = cacheSubjectInfo.getMobile();
		// Falls back to the order time when the cache has no seckill time. For example,
		// seckillTime 0 with orderCreateTime 1500 gives activityTime 1500, while seckillTime 1800
		// gives 1800.
		this.activityTime = (cacheSubjectInfo.getSeckillTime() == 0) ? cacheSubjectInfo.getOrderCreateTime() : cacheSubjectInfo.getSeckillTime();
	}

	
	
	/**
	 * Takes every column except type, which has to be set afterward through setType if needed. The
	 * parameter order differs from the field order (did is second, orderId follows age), so
	 * callers must match positions carefully.
	 */
	public SubjectIndex(String subjectId, String did, String serviceId,
			String uid,
			String patientHeadPic, String name, String sex, String age, String orderId,
			String medicalId,
			long acceptTime, String goodsTotalPrice,
			String rewardPrice, String totalPrice, long seckillTime,
			long orderCreateTime, long activityTime, String activityText, String hosiptal,
			String addDate, String addAp, String lastMedicalId, String mobile, String symptom,
			String imStatus, String commentStatus, int numCount) {
		super();
		this.subjectId = subjectId;
		this.did = did;
		this.serviceId = serviceId;
		this.uid = uid;
		this.patientHeadPic = patientHeadPic;
		this.name = name;
		this.sex = sex;
		this.age = age;
		this.orderId = orderId;
		this.medicalId = medicalId;
		this.acceptTime = acceptTime;
		this.goodsTotalPrice = goodsTotalPrice;
		this.rewardPrice = rewardPrice;
		this.totalPrice = totalPrice;	
		this.seckillTime = seckillTime;
		this.orderCreateTime = orderCreateTime;
		this.activityTime = activityTime;
		this.activityText = activityText;
		this.hosiptal = hosiptal;
		this.addDate = addDate;
		this.addAp = addAp;
		this.lastMedicalId = lastMedicalId;
		this.mobile = mobile;
		this.Symptom = symptom;
		this.imStatus = imStatus;
		this.commentStatus = commentStatus;
		this.numCount = numCount;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	/* the row id other versions set; subjectId is the key here */
	private String id;

	public void setId(String id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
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

	public long getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(long acceptTime) {
		this.acceptTime = acceptTime;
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

	public long getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(long activityTime) {
		this.activityTime = activityTime;
	}

	public String getActivityText() {
		return activityText;
	}

	public void setActivityText(String activityText) {
		this.activityText = activityText;
	}

	public String getHosiptal() {
		return hosiptal;
	}

	public void setHosiptal(String hosiptal) {
		this.hosiptal = hosiptal;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	/**
	 * Holds the 上午 or 下午 label rather than the raw code when the row came from AddInfo or
	 * CacheSubjectInfo; the all-values constructor and the setter store whatever they are given.
	 */
	public String getAddAp() {
		return addAp;
	}

	public void setAddAp(String addAp) {
		this.addAp = addAp;
	}

	public String getLastMedicalId() {
		return lastMedicalId;
	}

	public void setLastMedicalId(String lastMedicalId) {
		this.lastMedicalId = lastMedicalId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImStatus() {
		return imStatus;
	}

	public void setImStatus(String imStatus) {
		this.imStatus = imStatus;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
	}

	/**
	 * True only for a positive count, so 0 and negative values both read as no unread messages.
	 */
	public boolean hasUnRead() {
		return this.numCount > 0;
	}

	public int getNumCount() {
		return numCount;
	}

	public void setNumCount(int numCount) {
		this.numCount = numCount;
	}

	public String getSymptom() {
		return Symptom;
	}

	/**
	 * The field name starts with a capital S, so this unqualified assignment reaches the field and
	 * not the lowercase parameter.
	 */
	public void setSymptom(String symptom) {
		Symptom = symptom;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/* 按活动时间倒序排列 */
	@Override
	public int compareTo(SubjectIndex another) {
		// Subtracts this row's time from the other row's time, so a later other row gives a
		// positive result and places this row after it. For example, this at 100 and another at
		// 200 gives 100, which returns 1. Equal times return 0, leaving their relative order to
		// the sort's stability.
		long result =  another.getActivityTime() - activityTime;
		
		// The long difference is reduced to -1, 0 or 1 rather than cast to int, since a cast could
		// truncate a millisecond gap wider than the int range.
		if(result > 0)
			return 1;
		else if(result ==0)
			return 0;
		else if(result < 0)
			return -1;
		else
			return 0;
	}

}
