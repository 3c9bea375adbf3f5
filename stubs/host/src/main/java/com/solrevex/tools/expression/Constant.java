/*
 * Stand-in for the absent host program: a named constant of the expression language.
 */
package com.solrevex.tools.expression;

public interface Constant {

	String getName();

	/** The constant's value, as Function.compute gives values. */
	default Object getValue() {
		return null;
	}
}
