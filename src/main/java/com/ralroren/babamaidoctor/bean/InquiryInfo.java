/*
 * Holds one inquiry and its order for display: inquiry text fields, patient details, order status
 * and create time, and three prices. It can be built empty and filled through setters, or built
 * from a SubjectInquiry. The copying constructor fills only the id, order, price and patient
 * fields and leaves the text and status fields null. The prices and the create time are boxed
 * types, so a missing value stays null instead of turning into 0.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.babamaidoctor.db.entity.SubjectInquiry;

import java.io.Serializable;

public class InquiryInfo implements Serializable {
    /**
     * A fixed id lets Java serialization read older copies after fields are added.
     */
    private static final long serialVersionUID = 1L;
    private String wenzhenId;
    private String orderId;
    private String wenzhenTitle;
    private String diseaseHistory;
    private String allergicHistory;
    private String symptom;

    private String wenzhenStatus;

    private String uid;
    private String userName;
    private String userHeadPic;
    private String userSex;
    private String userAge;
    /**
     * pics is a single String that the copying constructor does not set, and no format is parsed
     * from it here.
     */
    private String pics;
    private String orderStatus;
    /**
     * Callers that unbox this into a long throw NullPointerException if it was never set.
     */
    private Long orderCreateTime;

    /**
     * The three prices are stored separately, and nothing here checks that totalPrice equals
     * goodsTotalPrice plus rewardPrice.
     */
    private Double goodsTotalPrice;
    private Double rewardPrice;
    private Double totalPrice;
    private String medicalId;

    private String  serviceId;

    /**
     * commentStatus, like wenzhenStatus and orderStatus, is a free-form string, and no allowed
     * values are checked here.
     */
    private String commentStatus;

    public String getWenzhenTitle() {
        return wenzhenTitle;
    }

    public void setWenzhenTitle(String wenzhenTitle) {
        this.wenzhenTitle = wenzhenTitle;
    }

    /**
     * Leaves every field null, to be filled through setters.
     */
    public InquiryInfo() {
    }

    /**
     * Copies fields with renames: subjectId becomes wenzhenId, patientHeadPic becomes userHeadPic,
     * and age, name and sex become userAge, userName and userSex. A null inquiry throws
     * NullPointerException on the first getter call.
     */
    public InquiryInfo(SubjectInquiry inquiry) {
        this.wenzhenId = inquiry.getSubjectId();
        this.orderId = inquiry.getOrderId();
        this.orderCreateTime = inquiry.getOrderCreateTime();
        // Each price passes through Double.valueOf before it is stored. Any exception it throws
        // leaves the constructor, so no InquiryInfo is built.
        this.goodsTotalPrice = Double.valueOf(inquiry.getGoodsTotalPrice());
        this.medicalId = inquiry.getMedicalId();
        this.rewardPrice = Double.valueOf(inquiry.getRewardPrice());
        this.serviceId = inquiry.getServiceId();
        this.totalPrice = Double.valueOf(inquiry.getTotalPrice());
        this.uid = inquiry.getUid();
        this.userHeadPic = inquiry.getPatientHeadPic();
        this.userAge = inquiry.getAge();
        this.userName = inquiry.getName();
        this.userSex = inquiry.getSex();
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(String commentStatus) {
        this.commentStatus = commentStatus;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getWenzhenStatus() {
        return wenzhenStatus;
    }

    public void setWenzhenStatus(String wenzhenStatus) {
        this.wenzhenStatus = wenzhenStatus;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getWenzhenId() {
        return wenzhenId;
    }

    public void setWenzhenId(String wenzhenId) {
        this.wenzhenId = wenzhenId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDiseaseHistory() {
        return diseaseHistory;
    }

    public void setDiseaseHistory(String diseaseHistory) {
        this.diseaseHistory = diseaseHistory;
    }

    public String getAllergicHistory() {
        return allergicHistory;
    }

    public void setAllergicHistory(String allergicHistory) {
        this.allergicHistory = allergicHistory;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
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

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMedicalId() {
        return medicalId;
    }

    public void setMedicalId(String medicalId) {
        this.medicalId = medicalId;
    }
}
