package com.solrevex.extension.modelsimulator.preparation;

/**
 * Exception that is thrown if a {@link com.solrevex.Process} cannot be created from a {@link DataPath}.
 * 
 */
public class ProcessCreationException extends Exception {

	/**
	 * The constructors are package-private, so only classes in this package create this exception;
	 * code elsewhere can only catch it.
	 */
	private static final long serialVersionUID = -7948097791600049998L;

	/**
	 * Creates an exception with the given message.
	 * 
	 * @param message
	 *            The message.
	 */
	ProcessCreationException(String message) {
		super(message);
	}

	/**
	 * Creates an exception using the given message and cause.
	 * 
	 * @param message
	 *            The exception message.
	 * @param cause
	 *            The exception cause.
	 */
	ProcessCreationException(String message, Throwable cause) {
		super(message, cause);
	}

}
