package com.ralroren.babamaidoctor.bean;

/**
 * One row of a form list: the patient's name, the title, how far it is done, the money and the
 * time, each as shown.
 */
public class ListFormEntity {

	private String name;
	private String title;
	private String complete;
	private String money;
	private String time;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getComplete() {
		return complete;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

}
