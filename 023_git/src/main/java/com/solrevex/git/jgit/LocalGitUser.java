/*
 * Holds the local user's name, email and time zone, fixed at construction and read back by package
 * code that authors and commits.
 */
package com.solrevex.git.jgit;

import java.util.TimeZone;

/**
 * The local user who authors and commits.
 */
class LocalGitUser {

	private final String name;
	private final String email;
	private final TimeZone timeZone;

	LocalGitUser(String name, String email, TimeZone timeZone) {
		this.name = name;
		this.email = email;
		this.timeZone = timeZone;
	}

	String getName() {
		return name;
	}

	String getEmail() {
		return email;
	}

	TimeZone getTimeZone() {
		return timeZone;
	}
}
