/*
 * Stand-in for the absent host program: a named constant of the expression language.
 */
package com.solrevex.tools.expression;

public interface Constant {

	String getName();
}
