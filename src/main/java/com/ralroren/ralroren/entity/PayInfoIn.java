/*
 * Holds one payment's order id, order type name and cash price, each kept as text exactly as set.
 */
package com.ralroren.ralroren.entity;

public class PayInfoIn {

	private String orderId;
	private String orderTypeName;
	/**
	 * Kept as a string, with no parsing or range check here.
	 */
	private String cashPrice;

	public String getOrderTypeName() {
		return orderTypeName;
	}

	public String getCashPrice() {
		return cashPrice;
	}

	public void setCashPrice(String cashPrice) {
		this.cashPrice = cashPrice;
	}

	public void setOrderTypeName(String orderTypeName) {
		this.orderTypeName = orderTypeName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
