package com.solrevex.git.exceptions;

/**
 * Exception indicating that the requested push was aborted by a pre-push hook.
 *
 */
public class GitAbortedByHookException extends GitException {

	/**
	 * Default constructor
	 */
	public GitAbortedByHookException() {
		// This type adds no state to GitException, so handlers tell it apart only by type; a catch
		// for it must come before one for GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitAbortedByHookException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitAbortedByHookException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitAbortedByHookException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
