/*
 * Stand-in for the absent host program: a filter or construction expression failed on a value.
 */
package com.solrevex.operator.tools;

public class ExpressionEvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExpressionEvaluationException(String message) {
		super(message);
	}
}
