package com.solrevex.git.exceptions;

/**
 * Exception indicating that there are unstaged changes that must be committed.
 *
 */
public class GitCommitRequiredException extends GitException {

	/**
	 * Default constructor
	 */
	public GitCommitRequiredException() {
		// No state beyond GitException; handlers can only distinguish this case by its type, and
		// must catch it ahead of GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitCommitRequiredException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitCommitRequiredException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitCommitRequiredException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
