package com.solrevex.git.exceptions;

/**
 * Exception indicating that a pull is required.
 *
 */
public class GitPullRequiredException extends GitException {

	/**
	 * Default constructor
	 */
	public GitPullRequiredException() {
		// Just delegates to GitException, so handlers recognise this case by type only and must
		// catch it before GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitPullRequiredException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitPullRequiredException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitPullRequiredException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
