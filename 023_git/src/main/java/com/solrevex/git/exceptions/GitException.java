package com.solrevex.git.exceptions;

/**
 * Checked base of all exceptions thrown by the git library.
 */
public class GitException extends Exception {

	/** Default constructor */
	public GitException() {
		super();
	}

	/** @param cause the underlying cause for this exception */
	public GitException(final Throwable cause) {
		super(cause);
	}

	/** @param message a descriptive message for this exception */
	public GitException(final String message) {
		super(message);
	}

	/**
	 * @param message a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
