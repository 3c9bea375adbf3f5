/*
 * Stand-in for the absent host program: only connections may be stored in the connections folder.
 */
package com.solrevex.repository;

public class RepositoryStoreOtherInConnectionsFolderException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public RepositoryStoreOtherInConnectionsFolderException(String message) {
		super(message);
	}

}
