package com.solrevex.timeseriesanalysis.exception;

/**
 * Exception is thrown, if a provided argument (a list or a series) is empty.
 */
public class ArgumentIsEmptyException extends IllegalArgumentException {

	private static final long serialVersionUID = -5383349516958372707L;

	/**
	 * @param argumentName
	 *            the name of the argument which is empty
	 */
	public ArgumentIsEmptyException(String argumentName) {
		super("Provided " + argumentName + " is empty.");
	}
}
