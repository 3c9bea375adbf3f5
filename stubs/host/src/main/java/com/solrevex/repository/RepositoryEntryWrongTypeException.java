/*
 * Stand-in for the absent host program: an entry of another type stands in the way.
 */
package com.solrevex.repository;

public class RepositoryEntryWrongTypeException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public RepositoryEntryWrongTypeException(String message) {
		super(message);
	}

}
