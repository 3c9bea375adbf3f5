package com.solrevex.timeseriesanalysis.exception;

/**
 * Exception is thrown, if a provided argument is {@code null}.
 */
public class ArgumentIsNullException extends IllegalArgumentException {

	private static final long serialVersionUID = 3046413386317472981L;

	/**
	 * @param argumentName
	 *            the name of the argument which is {@code null}
	 */
	public ArgumentIsNullException(String argumentName) {
		super("Provided " + argumentName + " is null.");
	}
}
