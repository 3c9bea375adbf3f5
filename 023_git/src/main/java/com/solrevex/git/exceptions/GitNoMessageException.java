package com.solrevex.git.exceptions;

/**
 * Exception indicating that no commit message was provided.
 *
 */
public class GitNoMessageException extends GitException {

	/**
	 * Default constructor
	 */
	public GitNoMessageException() {
		// Adds nothing beyond the type, so a separate handler for this case must catch it before
		// any GitException catch.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitNoMessageException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitNoMessageException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitNoMessageException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
