package com.solrevex.git.exceptions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Exception indicating that the checkout could not proceed, because it would override files with changes as
 * denoted by the list of conflicting {@link #getConflicts() paths}.
 *
 */
public class GitCheckoutConflictException extends GitException {

	/**
	 * Transient, so the conflicting paths are not serialized with the exception.
	 */
	private final transient List<Path> conflicts = new ArrayList<>();


	/**
	 * Default constructor
	 */
	public GitCheckoutConflictException() {
		// Every constructor except the list one leaves the conflict list empty.
		super();
	}

	/**
	 * Constructor for {@code GitCheckoutConflictException}.
	 *
	 * @param conflicts
	 * 		the conflicting paths that should be overwritten; makes defensive copies
	 */
	public GitCheckoutConflictException(List<Path> conflicts) {
		super();
		// Copies the given list, so later changes by the caller do not show here; a null list
		// throws NullPointerException.
		this.conflicts.addAll(Objects.requireNonNull(conflicts));
	}

	/**
	 * Constructor with an embedded cause
	 *
	 * @param cause   the underlying cause for this exception
	 */
	public GitCheckoutConflictException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a descriptive message
	 *
	 * @param message   a descriptive message for this exception
	 */
	public GitCheckoutConflictException(final String message) {
		super(message);
	}

	/**
	 * Constructor that adds a descriptive message and an underlying cause
	 *
	 * @param message   a descriptive message for this exception
	 * @param cause   the underlying cause for this exception
	 */
	public GitCheckoutConflictException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * All conflicting paths that should be overwritten.
	 *
	 * @return the resulting list of files the checkout was not able to process correctly
	 */
	public List<Path> getConflicts() {
		// Returns a fresh copy on every call, so callers may change it without affecting this
		// exception.
		return new ArrayList<>(conflicts);
	}

}
