/*
 * Stand-in for the absent host program: a function of the expression language.
 */
package com.solrevex.tools.expression;

public interface Function {

	String getFunctionName();

	FunctionDescription getFunctionDescription();

	/**
	 * The function's value for the arguments: numbers as Double (NaN where missing), texts as
	 * String and truth values as Boolean (null where missing).
	 *
	 * @throws ExpressionException
	 *             if the function cannot be computed for them
	 */
	default Object compute(Object... arguments) throws ExpressionException {
		throw new ExpressionException("The function " + getFunctionName() + " cannot be evaluated.");
	}
}
