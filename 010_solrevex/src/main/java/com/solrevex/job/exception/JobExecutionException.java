package com.solrevex.job.exception;

/**
 * Exception class for Job Execution. This can represent a problem on the client side (e.g. missing network connection)
 * or an error on the job execution server (e.g. 500 "Internal Server Error").
 * 
 */
public class JobExecutionException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The HTTP status code given at construction. No message or cause is kept, so this code is the
	 * only detail the exception carries.
	 */
	private int code;

	/**
	 * Instantiates a new job execution exception.
	 * 
	 * @param code
	 *            a HTTP error code
	 */
	public JobExecutionException(int code) {
		this.code = code;
	}

	/** Returns the HTTP error code of the problem. */
	public int getHTTPCode() {
		return code;
	}
}
