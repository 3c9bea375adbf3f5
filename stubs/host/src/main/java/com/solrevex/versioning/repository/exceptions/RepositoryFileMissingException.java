/*
 * Stand-in for the absent host program: a file of a file-based repository is missing.
 */
package com.solrevex.versioning.repository.exceptions;

public class RepositoryFileMissingException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryFileMissingException(String message) {
		super(message);
	}
}
