package com.solrevex.git.exceptions;

/**
 * Exception indicating that a user-encountered IO problem occurred during interaction with a git repository.
 *
 */
public class GitIOException extends GitException {

	/**
	 * Default constructor
	 */
	public GitIOException() {
		// All constructors just delegate, so the type alone identifies this case; catch it before
		// GitException to handle it separately.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitIOException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitIOException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitIOException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
