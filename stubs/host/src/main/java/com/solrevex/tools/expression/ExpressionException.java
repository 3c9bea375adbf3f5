/*
 * Stand-in for the absent host program: an expression could not be parsed or evaluated.
 */
package com.solrevex.tools.expression;

public class ExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExpressionException(String message) {
		super(message);
	}

	public ExpressionException(String message, Throwable cause) {
		super(message, cause);
	}
}
