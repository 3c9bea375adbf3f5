/*
 * Stand-in for the absent host program: a user's name and password for a URL.
 */
package com.solrevex.gui.security;

import java.net.PasswordAuthentication;

public class UserCredential {

	private final String url;
	private final String username;
	private char[] password;

	public UserCredential(String url, String username, char[] password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}

	public String getURL() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public char[] getPassword() {
		return password;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	public PasswordAuthentication makePasswordAuthentication() {
		return new PasswordAuthentication(username, password == null ? new char[0] : password);
	}
}
