package com.solrevex.repository.entity;

import java.util.Date;

/**
 * The token the cloud server hands out at login and its expiry date.
 */
public class AuthToken {

	private String token;
	private Date expireDate;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}
}
