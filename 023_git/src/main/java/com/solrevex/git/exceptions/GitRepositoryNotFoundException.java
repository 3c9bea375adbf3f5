package com.solrevex.git.exceptions;

/**
 * Exception indicating that no repository was found.
 *
 */
public class GitRepositoryNotFoundException extends GitException {

	/**
	 * Default constructor
	 */
	public GitRepositoryNotFoundException() {
		// No state beyond GitException; this case is recognised purely by type, so its catch must
		// precede a GitException catch.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitRepositoryNotFoundException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitRepositoryNotFoundException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitRepositoryNotFoundException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
