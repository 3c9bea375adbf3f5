package com.solrevex.git.exceptions;

/**
 * Exception indicating that there are unmerged paths.
 *
 */
public class GitUnmergedPathsException extends GitException {

	/**
	 * Default constructor
	 */
	public GitUnmergedPathsException() {
		// Nothing beyond GitException except the type, so a dedicated handler for this case must
		// catch it before GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitUnmergedPathsException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitUnmergedPathsException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitUnmergedPathsException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
