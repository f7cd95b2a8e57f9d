/*
 * Plain holder for summary figures: five rating counts, user and order counts for a day and a
 * week, day and week funds, and a list of per-student string maps, each reached through a getter
 * and setter pair.
 */
package com.ralroren.babamaidoctor.bean;

import java.util.List;
import java.util.Map;

public class StaticsInfo {

	/**
	 * Boxed types let each figure stay null when no value was set, so callers that unbox into int
	 * or double must check for null first.
	 */
	private Integer fiveAssess;
	private Integer fourAssess;
	private Integer threeAssess;
	private Integer twoAssess;
	private Integer oneAssess;
	private Integer weekUsers;
	private Integer weekOrders;
	private Integer dayOrders;
	private Integer dayUsers;
	/**
	 * Funds are Double, so sums carry binary floating-point rounding; for example, adding 0.1 and
	 * 0.2 gives 0.30000000000000004.
	 */
	private Double weekFunds;
	private Double dayFunds;
	
	/**
	 * Each element maps string keys to string values, and the getter returns the stored list
	 * itself, so changes made through it show up here.
	 */
	private List<Map<String,String>> studentList;

	public Integer getDayUsers() {
		return dayUsers;
	}

	public void setDayUsers(Integer dayUsers) {
		this.dayUsers = dayUsers;
	}

	public Integer getDayOrders() {
		return dayOrders;
	}

	public void setDayOrders(Integer dayOrders) {
		this.dayOrders = dayOrders;
	}

	public Integer getWeekOrders() {
		return weekOrders;
	}

	public void setWeekOrders(Integer weekOrders) {
		this.weekOrders = weekOrders;
	}

	public Integer getWeekUsers() {
		return weekUsers;
	}

	public void setWeekUsers(Integer weekUsers) {
		this.weekUsers = weekUsers;
	}

	public Double getDayFunds() {
		return dayFunds;
	}

	public void setDayFunds(Double dayFunds) {
		this.dayFunds = dayFunds;
	}

	public Double getWeekFunds() {
		return weekFunds;
	}

	public void setWeekFunds(Double weekFunds) {
		this.weekFunds = weekFunds;
	}

	public Integer getOneAssess() {
		return oneAssess;
	}

	public void setOneAssess(Integer oneAssess) {
		this.oneAssess = oneAssess;
	}

	public Integer getTwoAssess() {
		return twoAssess;
	}

	public void setTwoAssess(Integer twoAssess) {
		this.twoAssess = twoAssess;
	}

	public Integer getThreeAssess() {
		return threeAssess;
	}

	public void setThreeAssess(Integer threeAssess) {
		this.threeAssess = threeAssess;
	}

	public Integer getFourAssess() {
		return fourAssess;
	}

	public void setFourAssess(Integer fourAssess) {
		this.fourAssess = fourAssess;
	}

	public Integer getFiveAssess() {
		return fiveAssess;
	}

	public void setFiveAssess(Integer fiveAssess) {
		this.fiveAssess = fiveAssess;
	}

	public List<Map<String, String>> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<Map<String, String>> studentList) {
		this.studentList = studentList;
	}


}
