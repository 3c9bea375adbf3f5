package com.solrevex.git.exceptions;

/**
 * Exception indicating that a lock failed.
 *
 */
public class GitLockFailedException extends GitException {

	/**
	 * Default constructor
	 */
	public GitLockFailedException() {
		// No extra state; handlers see this case only through its type and must place its catch
		// before GitException's.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitLockFailedException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitLockFailedException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitLockFailedException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
