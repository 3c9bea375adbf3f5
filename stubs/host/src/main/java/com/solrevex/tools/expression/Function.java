/*
 * Stand-in for the absent host program: a function of the expression language.
 */
package com.solrevex.tools.expression;

public interface Function {

	String getFunctionName();

	FunctionDescription getFunctionDescription();
}
