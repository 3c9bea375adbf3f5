package com.solrevex.git.exceptions;

/** Signals that a remote URL is invalid */
public class InvalidRemoteUrlException extends GitException {

	/**
	 * Default constructor
	 */
	public InvalidRemoteUrlException() {
		// Only the type separates this case from GitException, so its catch has to come before one
		// for GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public InvalidRemoteUrlException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public InvalidRemoteUrlException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public InvalidRemoteUrlException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
