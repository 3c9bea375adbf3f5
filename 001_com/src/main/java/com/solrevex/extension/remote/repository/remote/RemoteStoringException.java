/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.solrevex.extension.remote.repository.remote;

public class RemoteStoringException extends RuntimeException {
	public RemoteStoringException() {
		super();
	}

	public RemoteStoringException(Exception e) {
		super(e);
	}

	public RemoteStoringException(String msg, Exception e) {
		super(msg, e);
	}

	public RemoteStoringException(String s) {

		super(s);
	}
}
