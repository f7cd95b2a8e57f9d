/*
 * A serializable view of one add-registration order, combining patient details, medical record
 * ids, prices, hospital and schedule fields. An instance can start empty and be filled with
 * setters. It can also be built from a SubjectAdd or a SubjectIndex row. Those two constructors
 * turn the source's text fields into Integer, Double and long values, and they treat missing or
 * bad text differently. Three fields, goodsType, lastMedicalId and mobile, have getters but no
 * setters and are filled only by the SubjectIndex constructor.
 */
package com.ralroren.babamaidoctor.db.entity;

import com.ralroren.ralroren.util.Utils;

import java.io.Serializable;

	public class AddInfo implements Serializable {
		/**
		 * Keep this constant fixed: Java serialization rejects stored instances whose id differs
		 * from the class's id.
		 */
		private static final long serialVersionUID = 1L;
		
		// 就诊人信息
		private String uid;
		private String userName;
		private String userHeadPic;
		private String userSex;
		/**
		 * Stays null when the source age is empty or, on the SubjectIndex path, when the age is
		 * not numeric.
		 */
		private Integer userAge;
		
		// 病历信息
		private String medicalId;
		/**
		 * From a SubjectIndex this holds "1" or "2" (or null). From a SubjectAdd it is copied
		 * verbatim.
		 */
		private String addAp;
		// 药品
		private Double goodsTotalPrice;
		// 就诊医院
		private String hospital;
		// 就诊地点
		private String serviceAddress;
		// 总额
		private Double totalPrice;
		// 挂号费/代办费
		private Double rewardPrice;
		// 下单时间
		private Long orderCreateTime;
		// 就诊时间
		private String seetime;
		
		// 加号订单状态
		private String orderStatus;
		
		/** 台历信息*/
		private String orderId;
		private String serviceId;
		private String jiahaoId;
		
		/**
		 * Only the SubjectIndex constructor sets this, and it copies addAp's converted value.
		 * Otherwise it changes only through the setter.
		 */
		private String timeType;
		private String dayTime;
		private String hoursTime;
		/**
		 * These are primitive longs and default to 0. startTime stays 0 when a SubjectIndex
		 * addDate fails the numeric check, and no constructor sets endTime.
		 */
		private long startTime;
		private long endTime;
		
		private String pics;
		
		private String cycleId;
		
		// 3 首诊加号, 其他 复诊加号
		private String goodsType;
		// 上次病历
		private String lastMedicalId;
		// 就诊人电话
		private String mobile;
		
		/**
		 * Leaves every reference field null and both times 0, for callers that fill the instance
		 * through setters.
		 */
		public AddInfo() {
		}
		
		/**
		 * Copies a SubjectAdd. Age and prices are parsed only when Utils.isEmpty reports them
		 * non-empty. Non-empty text that is not a number still reaches parseInt or parseDouble and
		 * throws NumberFormatException. Age goes through Integer.parseInt, so "35.5" throws here,
		 * while the SubjectIndex constructor would truncate it to 35. goodsType, lastMedicalId and
		 * mobile are left null.
		 */
		public AddInfo(SubjectAdd addInfo) {
			this.jiahaoId = addInfo.getSubjectId();
			this.orderId = addInfo.getOrderId();
			this.serviceId = addInfo.getServiceId();
			this.uid = addInfo.getUid();
			this.userName = addInfo.getName();
			this.userHeadPic = addInfo.getPatientHeadPic();
			if(!Utils.isEmpty(addInfo.getAge())){
				this.userAge = Integer.parseInt(addInfo.getAge());
			}
			this.userSex = addInfo.getSex();
			
			this.medicalId = addInfo.getMedicalId();
			this.addAp =addInfo.getAddAp();
			if(!Utils.isEmpty(addInfo.getGoodsTotalPrice())){
				this.goodsTotalPrice = Double.parseDouble(addInfo.getGoodsTotalPrice());
			}
			
			// hospital and serviceAddress both take the source's hosiptal value, so the two start
			// out equal.
			this.hospital = addInfo.getHosiptal();
			this.serviceAddress = addInfo.getHosiptal();
			
			if(!Utils.isEmpty(addInfo.getTotalPrice())){
				this.totalPrice = Double.parseDouble(addInfo.getTotalPrice());		
			}
			this.orderCreateTime = addInfo.getOrderCreateTime();
			// set seetime
			this.seetime = addInfo.getAddDate();
			// This parse has no guard. A null or non-numeric addDate throws NumberFormatException,
			// so a SubjectAdd must carry a numeric addDate.
			this.startTime = Long.parseLong(addInfo.getAddDate());
			if(!Utils.isEmpty(addInfo.getRewardPrice())){
				this.rewardPrice = Double.parseDouble(addInfo.getRewardPrice());
			}
			
		}
		
		/**
		 * Rebuilds the add order from its stored subject row, the reverse of
		 * SubjectIndex(AddInfo): 上午 and 下午 in addAp turn back into "1" and "2", and addDate,
		 * the visit time in milliseconds, into startTime. Age and prices are parsed only when
		 * they hold numbers, otherwise they stay null.
		 */
		public AddInfo(SubjectIndex subjectIndex) {
			this.jiahaoId = subjectIndex.getSubjectId();
			this.goodsType = subjectIndex.getType();
			this.orderId = subjectIndex.getOrderId();
			this.serviceId = subjectIndex.getServiceId();
			this.medicalId = subjectIndex.getMedicalId();
			this.lastMedicalId = subjectIndex.getLastMedicalId();
			this.uid = subjectIndex.getUid();
			this.userName = subjectIndex.getName();
			this.userHeadPic = subjectIndex.getPatientHeadPic();
			this.userSex = subjectIndex.getSex();
			this.mobile = subjectIndex.getMobile();
			if (isNumber(subjectIndex.getAge())) {
				// Parsing as a double and then casting truncates toward zero: "35.7" becomes 35.
				// It also accepts "35.0", which Integer.parseInt would reject.
				this.userAge = (int) Double.parseDouble(subjectIndex.getAge());
			}
			if (isNumber(subjectIndex.getGoodsTotalPrice())) {
				this.goodsTotalPrice = Double.parseDouble(subjectIndex.getGoodsTotalPrice());
			}
			if (isNumber(subjectIndex.getRewardPrice())) {
				this.rewardPrice = Double.parseDouble(subjectIndex.getRewardPrice());
			}
			if (isNumber(subjectIndex.getTotalPrice())) {
				this.totalPrice = Double.parseDouble(subjectIndex.getTotalPrice());
			}
			this.orderCreateTime = subjectIndex.getOrderCreateTime();
			this.hospital = subjectIndex.getHosiptal();
			this.serviceAddress = subjectIndex.getHosiptal();
			this.seetime = subjectIndex.getAddDate();
			// Guarded, unlike the SubjectAdd path, so a missing addDate leaves startTime at 0
			// instead of throwing. seetime still holds the raw text.
			if (isNumber(subjectIndex.getAddDate())) {
				this.startTime = Long.parseLong(subjectIndex.getAddDate());
			}
			// The constant is on the left of equals, so a null addAp simply matches neither
			// branch. Any text other than the two values leaves addAp, and therefore timeType,
			// null.
			if ("上午".equals(subjectIndex.getAddAp())) {
				this.addAp = "1";
			} else if ("下午".equals(subjectIndex.getAddAp())) {
				this.addAp = "2";
			}
			this.timeType = this.addAp;
		}
		
		/**
		 * Text passes only when Utils.isEmpty reports it non-empty and Utils.isNumber accepts it.
		 * Every parse in the SubjectIndex constructor goes through this check, so rejected text
		 * leaves the field at its default instead of reaching the parser.
		 */
		private static boolean isNumber(String text) {
			return !Utils.isEmpty(text) && Utils.isNumber(text);
		}
		
		public String getTimeType() {
			return timeType;
		}
		public void setTimeType(String timeType) {
			this.timeType = timeType;
		}
		public String getDayTime() {
			return dayTime;
		}
		public void setDayTime(String dayTime) {
			this.dayTime = dayTime;
		}
		public String getHoursTime() {
			return hoursTime;
		}
		public void setHoursTime(String hoursTime) {
			this.hoursTime = hoursTime;
		}
		/**
		 * Returns 0 when no numeric visit time was available. It is not null, so callers that need
		 * to detect "unset" must test for 0.
		 */
		public long getStartTime() {
			return startTime;
		}
		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}
		public long getEndTime() {
			return endTime;
		}
		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}
		public String getServiceAddress() {
			return serviceAddress;
		}
		public void setServiceAddress(String serviceAddress) {
			this.serviceAddress = serviceAddress;
		}
		public String getHospital() {
			return hospital;
		}
		public void setHospital(String hospital) {
			this.hospital = hospital;
		}
		public String getSeetime() {
			return seetime;
		}
		public void setSeetime(String seetime) {
			this.seetime = seetime;
		}
		public String getAddAp() {
			return addAp;
		}
		public void setAddAp(String addAp) {
			this.addAp = addAp;
		}
		public String getJiahaoId() {
			return jiahaoId;
		}
		public void setJiahaoId(String jiahaoId) {
			this.jiahaoId = jiahaoId;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getServiceId() {
			return serviceId;
		}
		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}
	
		public String getCycleId() {
			return cycleId;
		}

		public void setCycleId(String cycleId) {
			this.cycleId = cycleId;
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

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserHeadPic() {
			return userHeadPic;
		}

		public void setUserHeadPic(String userHeadPic) {
			this.userHeadPic = userHeadPic;
		}

		public String getUserSex() {
			return userSex;
		}

		public void setUserSex(String userSex) {
			this.userSex = userSex;
		}

		public Integer getUserAge() {
			return userAge;
		}

		public void setUserAge(Integer userAge) {
			this.userAge = userAge;
		}

		public String getPics() {
			return pics;
		}

		public void setPics(String pics) {
			this.pics = pics;
		}

		public Double getGoodsTotalPrice() {
			return goodsTotalPrice;
		}

		public void setGoodsTotalPrice(Double goodsTotalPrice) {
			this.goodsTotalPrice = goodsTotalPrice;
		}

		public Double getRewardPrice() {
			return rewardPrice;
		}

		public void setRewardPrice(Double rewardPrice) {
			this.rewardPrice = rewardPrice;
		}

		public Double getTotalPrice() {
			return totalPrice;
		}

		public void setTotalPrice(Double totalPrice) {
			this.totalPrice = totalPrice;
		}

		public Long getOrderCreateTime() {
			return orderCreateTime;
		}

		public void setOrderCreateTime(Long orderCreateTime) {
			this.orderCreateTime = orderCreateTime;
		}

		public String getOrderStatus() {
			return orderStatus;
		}

		public void setOrderStatus(String orderStatus) {
			this.orderStatus = orderStatus;
		}

		/**
		 * No setter exists for this field. It is non-null only on instances built from a
		 * SubjectIndex, and the same holds for the two getters below.
		 */
		public String getGoodsType() {
			return goodsType;
		}

		public String getLastMedicalId() {
			return lastMedicalId;
		}

		public String getMobile() {
			return mobile;
		}
	}
