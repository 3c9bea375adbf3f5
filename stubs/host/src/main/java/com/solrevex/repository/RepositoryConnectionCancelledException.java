/*
 * Stand-in for the absent host program: the user cancelled connecting (e.g. the password input).
 */
package com.solrevex.repository;

public class RepositoryConnectionCancelledException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public RepositoryConnectionCancelledException() {
		super();
	}

	public RepositoryConnectionCancelledException(String message) {
		super(message);
	}

	public RepositoryConnectionCancelledException(Throwable cause) {
		super(cause);
	}

	public RepositoryConnectionCancelledException(String message, Throwable cause) {
		super(message, cause);
	}
}
