/*
 * Holds a user name and password for GitTools.getCredentialsProvider; the password array is stored
 * and returned as given, without copying.
 */
package com.solrevex.git.jgit;

import com.solrevex.git.GitCredentials;

/**
 * User name and password for remote operations.
 */
class JGitCredentials implements GitCredentials {

	private final String username;
	private final char[] password;

	JGitCredentials(String username, char[] password) {
		this.username = username;
		this.password = password;
	}

	String getUsername() {
		return username;
	}

	char[] getPassword() {
		return password;
	}
}
