package com.solrevex.git.exceptions;

/**
 * Exception indicating that a given git reference could not be resolved.
 *
 */
public class GitRefNotFoundException extends GitException {

	/**
	 * Default constructor
	 */
	public GitRefNotFoundException() {
		// All constructors delegate unchanged, so only the type marks this case; catch it before
		// GitException to handle it apart.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitRefNotFoundException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitRefNotFoundException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitRefNotFoundException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
