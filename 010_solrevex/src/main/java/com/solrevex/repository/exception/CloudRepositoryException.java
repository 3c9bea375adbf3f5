/*
 * Repository exception for cloud operations that can carry an HTTP status code alongside the usual
 * message and cause.
 */
package com.solrevex.repository.exception;

import com.solrevex.repository.RepositoryException;

/**
 * Basic exception for the cloud repository.
 *
 *
 */
public class CloudRepositoryException extends RepositoryException {

    private static final long serialVersionUID = 4508476258889888405L;

	private int code;

	/**
	 * Builds an exception with no message or cause, only the status code.
	 */
	public CloudRepositoryException(int httpStatusCode) {
		super();
		this.code = httpStatusCode;
	}

	public CloudRepositoryException(String message) {
		super(message);
	}

	public CloudRepositoryException(String message, int code) {
		super(message);
		this.code = code;
	}

	public CloudRepositoryException(Throwable cause) {
		super(cause);
	}
	
	public CloudRepositoryException(Throwable cause, int code) {
		super(cause);
		this.code = code;
	}

	public CloudRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public CloudRepositoryException(String message, Throwable cause, int code) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * Returns 0 when a constructor without a code was used, because the field is then never
	 * assigned.
	 */
	public int getHTTPCode() {
		return code;
	}
}
