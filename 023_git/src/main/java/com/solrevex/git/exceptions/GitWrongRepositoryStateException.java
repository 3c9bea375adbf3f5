package com.solrevex.git.exceptions;

/**
 * Exception indicating that the state of the {@link org.eclipse.jgit.lib.Repository} did not fit the requirements.
 *
 */
public class GitWrongRepositoryStateException extends GitException {

	/**
	 * Default constructor
	 */
	public GitWrongRepositoryStateException() {
		// Adds no fields or behaviour; handlers distinguish this case only by class, and must
		// catch it before catching GitException.
		super();
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitWrongRepositoryStateException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitWrongRepositoryStateException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitWrongRepositoryStateException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
