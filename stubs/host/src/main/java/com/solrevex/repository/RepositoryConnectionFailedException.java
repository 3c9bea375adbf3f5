/*
 * Stand-in for the absent host program: a connection to the repository's server failed.
 */
package com.solrevex.repository;

public class RepositoryConnectionFailedException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public RepositoryConnectionFailedException(String message) {
		super(message);
	}

	public RepositoryConnectionFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
