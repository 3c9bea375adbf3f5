/*
 * Stand-in for the absent host program: the connections folder may not be changed.
 */
package com.solrevex.repository;

public class RepositoryConnectionsFolderImmutableException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public RepositoryConnectionsFolderImmutableException(String message) {
		super(message);
	}

}
