package com.solrevex.git.exceptions;

/**
 * Exception indicating that an error occurred within the transport layer.
 *
 */
public class GitTransportException extends GitException {

	/**
	 * Default constructor
	 */
	public GitTransportException() {
		// Only the type distinguishes this from GitException; a handler for it must be placed
		// ahead of one for GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitTransportException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitTransportException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitTransportException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
