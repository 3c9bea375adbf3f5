package com.solrevex.git.exceptions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exception indicating that rebasing has failed at a given {@link #getPaths() list of files}.
 *
 */
public class GitRebaseFailingPathsException extends GitException {

	/**
	 * Never null and always unmodifiable: each constructor assigns either a copy of the given list
	 * or an empty list.
	 */
	protected final transient List<Path> paths;


	/**
	 * Creates a new {@code GitRebaseFailingPathsException} without any associated paths.
	 */
	public GitRebaseFailingPathsException() {
		// Delegates to the list constructor, so paths is an empty list rather than null.
		this(Collections.emptyList());
	}

	/**
	 * Creates a new {@code GitRebaseFailingPathsException} with the given paths.
	 *
	 * @param paths
	 * 		the paths that could not be used for a rebase
	 */
	public GitRebaseFailingPathsException(List<Path> paths) {
		// Copies, then wraps, so neither the caller's later edits nor callers of getPaths can
		// alter the stored paths; a null list throws NullPointerException.
		this.paths = Collections.unmodifiableList(new ArrayList<>(paths));
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitRebaseFailingPathsException(final Throwable cause) {
		super(cause);
		paths = Collections.emptyList();
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitRebaseFailingPathsException(final String message) {
		super(message);
		paths = Collections.emptyList();
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitRebaseFailingPathsException(final String message, final Throwable cause) {
		super(message, cause);
		paths = Collections.emptyList();
	}

	/**
	 * Returns the list of files the rebase operation could not process.
	 *
	 * @return the resulting list of files the rebase was not able to process correctly
	 */
	public List<Path> getPaths() {
		// Returned directly; it is unmodifiable, so attempts to change it throw
		// UnsupportedOperationException.
		return paths;
	}

}
