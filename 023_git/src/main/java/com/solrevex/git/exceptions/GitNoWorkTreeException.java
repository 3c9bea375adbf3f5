package com.solrevex.git.exceptions;

/**
 * Exception indicating that the repository has no worktree assigned.
 *
 */
public class GitNoWorkTreeException extends GitException {

	/**
	 * Default constructor
	 */
	public GitNoWorkTreeException() {
		// Only the class distinguishes this case from GitException; a handler for it must be
		// placed before one for GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitNoWorkTreeException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitNoWorkTreeException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitNoWorkTreeException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
