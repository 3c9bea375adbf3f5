/*
 * Holds the settings for reaching one server: base URL, alias, user name, password and
 * authentication type. They are filled in by the full constructor or one at a time through the
 * setters. The password array is stored and returned as given, not copied.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.repository.internal.remote.RemoteRepository;

import java.net.URL;
import java.util.Arrays;

public class SolreVexServerConfiguration {

	private URL baseUrl;
	private String alias;
	private String username;
	/**
	 * Volatile, so a password set or cleared on one thread becomes visible to other threads.
	 */
	private volatile char[] password;
	private RemoteRepository.AuthenticationType authenticationType;

	public SolreVexServerConfiguration() {
	}

	public SolreVexServerConfiguration(URL baseUrl, String alias, String username, char[] password, RemoteRepository.AuthenticationType authenticationType) {
		this.baseUrl = baseUrl;
		this.alias = alias;
		this.username = username;
		this.password = password;
		this.authenticationType = authenticationType;
	}

	public URL getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(URL baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public char[] getPassword() {
		return password;
	}

	/**
	 * Only null wipes the old array with '\0' first, so any caller still holding it from
	 * getPassword sees zeros. A new array leaves the old one intact.
	 */
	public void setPassword(char[] password) {
		if (password == null && this.password != null) {
			Arrays.fill(this.password, '\0');
		}
		this.password = password;
	}

	public RemoteRepository.AuthenticationType getAuthenticationType() {
		return authenticationType;
	}

	public void setAuthenticationType(RemoteRepository.AuthenticationType authenticationType) {
		this.authenticationType = authenticationType;
	}

}
