/*
 * Declares a checked exception that carries no message, cause or error code.
 */
package com.solrevex.job.exception;

public class JobPaymentException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

}
