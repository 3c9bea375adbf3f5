package com.solrevex.job.exception;

/**
 * Exception class for client-side setup errors, e.g. hardware specification errors. Note: Hardware specification errors
 * introduced by user input are represented by {@link JobInvalidHardwareException} and do not show up here.
 * 
 */
public class JobSetupException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	/** Instantiates a new blank job setup exception. */
	public JobSetupException() {
		// default constructor
	}

	/**
	 * Instantiates a new job setup exception.
	 * 
	 * @param e
	 *            the original exception
	 */
	public JobSetupException(Exception e) {
		// Keeps the original exception as the cause, and Throwable takes the detail message from
		// the cause's toString.
		super(e);
	}
}
