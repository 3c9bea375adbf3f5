package com.solrevex.git.exceptions;

/**
 * Exception indicating that a push was rejected.
 *
 */
public class GitPushRejectedException extends GitException {

	/**
	 * Default constructor
	 */
	public GitPushRejectedException() {
		// The type is the only difference from GitException, so its catch must come first to
		// handle this case separately.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitPushRejectedException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitPushRejectedException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitPushRejectedException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
