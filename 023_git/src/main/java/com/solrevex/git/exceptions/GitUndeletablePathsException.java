package com.solrevex.git.exceptions;

import java.nio.file.Path;
import java.util.List;

/**
 * Exception indicating that the rebase operation was not able to remove a given list of files from the local file system.
 *
 */
public class GitUndeletablePathsException extends GitRebaseFailingPathsException {

	/**
	 * Default constructor
	 */
	public GitUndeletablePathsException() {
		// Every constructor defers to GitRebaseFailingPathsException, so getPaths is never null,
		// and a handler for that superclass also catches this type.
		super();
	}

	/**
	 * Undeletable paths constructor
	 *
	 * @param paths
	 * 		the paths that could not be deleted
	 */
	public GitUndeletablePathsException(List<Path> paths) {
		// The superclass copies the list; a null list throws NullPointerException.
		super(paths);
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitUndeletablePathsException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitUndeletablePathsException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitUndeletablePathsException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
