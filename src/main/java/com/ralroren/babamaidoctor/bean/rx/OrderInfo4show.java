/*
 * Order record for display, built on JSONBaseEntity and Serializable. It holds identifiers for the
 * order, goods, seller, buyer and last operator, along with receiver and delivery details, prices,
 * status codes with their names and sort labels, and picture lists. Every field is a plain value
 * reached through its own getter and setter, and no method reads or changes another field. Related
 * pairs, such as the cash price and its string form or a status code and its name, therefore agree
 * only if the caller sets both.
 */
package com.ralroren.babamaidoctor.bean.rx;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单实体
 */
public class OrderInfo4show extends JSONBaseEntity implements Serializable  {
	/**
	 * The fixed serialVersionUID keeps older serialized forms readable after fields change; fields
	 * missing from such data come back null.
	 */
	private static final long serialVersionUID = 1L;
	private String receiverId; //旧版本地址id,财务专用字段
    /**
     * cashPrice and cashPriceStr are independent, so setting one leaves the other unchanged.
     */
    private Double cashPrice;//处方实际支付的金额
    private String cashPriceStr;
    private String  expressCode;//快递code
	private String receiverAddress;//收件人地址
	private String h5Url;
    private String orderId;
    private String goodsTypeName;
    /**
     * The getter returns the stored list itself, not a copy, so edits made through it change this
     * order.
     */
    private List<String> lableList; //药品图片列表
    private String picUrl; //医生图片列表
    private String receiverName;
    private String doctorNotice;
    private String receiverPhone;
    /**
     * Postage is held as a String, so it is passed through exactly as given, with no parsing or
     * rounding.
     */
    private String postage;
    /**
     * Boxed Short, so the express company code reads null when unset.
     */
    private Short expressCompanyInt;
    private String goodsTypeLable; //AA,AB 表示属于哪一种处方类型
    private String orderStatusLable; //1,2 表示属于哪一种状态类型以及该类型的排序
    /**
     * Boxed Long, so an unset receiving window reads null instead of 0.
     */
    private Long receiverStartTime;
    private Long receiverEndTime;
    // 订单状态
    private String orderStatus;
    private String goodsType;
    private String orderStatusName;
    /**
     * Stored as the raw string code, so checks must compare "1" or "2" with equals.
     */
    private String commentStatus;//是否已经评价过了 1:未评价 2;已评价

   


    public String getOrderStatusLable() {
		return orderStatusLable;
	}

	public void setOrderStatusLable(String orderStatusLable) {
		this.orderStatusLable = orderStatusLable;
	}

	public String getGoodsTypeLable() {
		return goodsTypeLable;
	}

	public void setGoodsTypeLable(String goodsTypeLable) {
		this.goodsTypeLable = goodsTypeLable;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public List<String> getLableList() {
		return lableList;
	}

	public void setLableList(List<String> lableList) {
		this.lableList = lableList;
	}

	public Double getCashPrice() {
		return cashPrice;
	}

	public void setCashPrice(Double cashPrice) {
		this.cashPrice = cashPrice;
	}

	public String getCashPriceStr() {
		return cashPriceStr;
	}

	public void setCashPriceStr(String cashPriceStr) {
		this.cashPriceStr = cashPriceStr;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getGoodsTypeName() {
		return goodsTypeName;
	}

	public void setGoodsTypeName(String goodsTypeName) {
		this.goodsTypeName = goodsTypeName;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * These identifiers are declared among the methods rather than with the other fields, but they
	 * behave the same way: each stays null until its setter runs.
	 */
	private String sellerId;//卖方的uid
    private String buyersId;//买方的uid
    private String goodsId;//商品id
    private String goodsRelId;//商品关联的id，例如处方id
	private String operatorId;//最后操作的uid


	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getBuyersId() {
		return buyersId;
	}

	public void setBuyersId(String buyersId) {
		this.buyersId = buyersId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsRelId() {
		return goodsRelId;
	}

	public void setGoodsRelId(String goodsRelId) {
		this.goodsRelId = goodsRelId;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getH5Url() {
		return h5Url;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}


	public String getOrderStatusName() {
		return orderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(String commentStatus) {
		this.commentStatus = commentStatus;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public Long getReceiverStartTime() {
		return receiverStartTime;
	}

	public void setReceiverStartTime(Long receiverStartTime) {
		this.receiverStartTime = receiverStartTime;
	}

	public Long getReceiverEndTime() {
		return receiverEndTime;
	}

	public void setReceiverEndTime(Long receiverEndTime) {
		this.receiverEndTime = receiverEndTime;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public Short getExpressCompanyInt() {
		return expressCompanyInt;
	}

	public void setExpressCompanyInt(Short expressCompanyInt) {
		this.expressCompanyInt = expressCompanyInt;
	}

	public String getExpressCode() {
		return expressCode;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}

	public String getDoctorNotice() {
		return doctorNotice;
	}

	public void setDoctorNotice(String doctorNotice) {
		this.doctorNotice = doctorNotice;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}
}
