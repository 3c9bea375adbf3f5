/*
 * Stand-in for the absent host program: connections may only be stored in the connections folder.
 */
package com.solrevex.repository;

public class RepositoryNotConnectionsFolderException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public RepositoryNotConnectionsFolderException(String message) {
		super(message);
	}

}
