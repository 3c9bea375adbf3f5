/*
 * Exposes status 429 as a constant, so callers can compare response codes against it before
 * throwing this.
 */
package com.solrevex.tools;

/**
 * Exception for HTTP 429 responses
 *
 *
 */
public class TooManyRequestsException extends CloudClientException {

	public static final int HTTP_STATUS_CODE = 429;

	private static final long serialVersionUID = 1L;

	public TooManyRequestsException(String s) {
		super(s);
	}

}
