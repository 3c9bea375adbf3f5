/*
 * Stand-in for the absent host program: the user who commits in a versioned repository.
 */
package com.solrevex.versioning.repository;

import java.util.TimeZone;

public class RepositoryUser {

	private final String name;
	private final char[] password;
	private final TimeZone timeZone;
	private final RepositoryAuthenticator authenticator;

	public RepositoryUser(String name, char[] password, TimeZone timeZone, RepositoryAuthenticator authenticator) {
		this.name = name;
		this.password = password;
		this.timeZone = timeZone;
		this.authenticator = authenticator;
	}

	public String getName() {
		return name;
	}

	public char[] getPassword() {
		return password;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public RepositoryAuthenticator getAuthenticator() {
		return authenticator;
	}
}
