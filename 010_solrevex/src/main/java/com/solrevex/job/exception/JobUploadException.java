package com.solrevex.job.exception;

/**
 * Exception class for Job Upload. This can represent a problem on the client side (e.g. missing network connection) or
 * an error on the job execution server (e.g. 500 "Internal Server Error").
 * 
 */
public class JobUploadException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * HTTP status code set once at construction. No message or cause is kept, so callers must read
	 * it through getHTTPCode.
	 */
	private int code;

	/**
	 * Instantiates a new job upload exception.
	 * 
	 * @param code
	 *            a HTTP error code
	 */
	public JobUploadException(int code) {
		this.code = code;
	}

	/** Returns the HTTP error code of the problem. */
	public int getHTTPCode() {
		return code;
	}
}
