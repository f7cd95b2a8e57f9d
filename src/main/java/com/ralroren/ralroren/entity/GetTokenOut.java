/*
 * Bean holding one token string, set and read through accessors.
 */
package com.ralroren.ralroren.entity;

public class GetTokenOut {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
