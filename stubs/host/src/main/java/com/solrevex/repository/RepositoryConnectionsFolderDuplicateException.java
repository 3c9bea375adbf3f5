/*
 * Stand-in for the absent host program: a second connections folder would be made.
 */
package com.solrevex.repository;

public class RepositoryConnectionsFolderDuplicateException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public RepositoryConnectionsFolderDuplicateException(String message) {
		super(message);
	}

}
