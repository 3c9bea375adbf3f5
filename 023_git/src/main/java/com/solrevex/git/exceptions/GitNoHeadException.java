package com.solrevex.git.exceptions;

/**
 * Exception indicating that no HEAD ref was found.
 *
 */
public class GitNoHeadException extends GitException {

	/**
	 * Default constructor
	 */
	public GitNoHeadException() {
		// Identical to GitException apart from its type, so a specific handler must catch it
		// before GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitNoHeadException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitNoHeadException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitNoHeadException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
