/*
 * Stand-in for the absent host program: a repository location that cannot be read.
 */
package com.solrevex.repository;

public class MalformedRepositoryLocationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MalformedRepositoryLocationException(String message) {
		super(message);
	}
}
