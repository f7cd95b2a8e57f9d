package com.ralroren.babamaidoctor.bean;

/**
 * One row of the inquiry list: the patient's name, sex and age, the offered money and the
 * message.
 */
public class AskInquiryInfoEntity {

	private String name;
	private String sex;
	private String age;
	private String money;
	private String message;

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getMoney() {
		return money;
	}

	public String getMessage() {
		return message;
	}

}
