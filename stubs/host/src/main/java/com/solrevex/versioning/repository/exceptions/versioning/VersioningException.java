/*
 * Stand-in for the absent host program: the versioning (git) of a repository failed.
 */
package com.solrevex.versioning.repository.exceptions.versioning;

public class VersioningException extends Exception {

	private static final long serialVersionUID = 1L;

	public VersioningException(String message, Throwable cause) {
		super(message, cause);
	}
}
