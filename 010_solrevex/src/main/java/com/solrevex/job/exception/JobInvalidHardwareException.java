package com.solrevex.job.exception;

/**
 * 
 * Exception class for errors introduced by user input relating the hardware.
 * 
 */
public class JobInvalidHardwareException extends java.lang.Exception {

	/**
	 * Has only the default constructor, so it carries no message or cause.
	 */
	private static final long serialVersionUID = 1L;

}
