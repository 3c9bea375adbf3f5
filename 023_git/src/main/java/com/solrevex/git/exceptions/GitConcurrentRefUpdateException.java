package com.solrevex.git.exceptions;

/**
 * Exception indicating that a concurrent change prohibits the requested change.
 *
 */
public class GitConcurrentRefUpdateException extends GitException {

	/**
	 * Default constructor
	 */
	public GitConcurrentRefUpdateException() {
		// Carries nothing GitException lacks, so only the type marks this case; a catch for it has
		// to precede a catch for GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitConcurrentRefUpdateException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitConcurrentRefUpdateException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitConcurrentRefUpdateException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
