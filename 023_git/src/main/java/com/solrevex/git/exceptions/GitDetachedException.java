package com.solrevex.git.exceptions;

/**
 * Exception indicating that the repository is in 'DETACHED' state.
 *
 */
public class GitDetachedException extends GitException {

	/**
	 * Default constructor
	 */
	public GitDetachedException() {
		// This type is told apart only by its class; a catch for it must precede one for
		// GitException, or the code will not compile.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitDetachedException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitDetachedException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitDetachedException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
