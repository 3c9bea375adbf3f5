/*
 * Stand-in for the absent host program: an unexpected failure that is not shown to the user.
 */
package com.solrevex.repository.internal.remote.exception;

public class QuietException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public QuietException(Throwable cause) {
		super(cause);
	}
}
