/*
 * Stand-in for the absent host program: a set of functions and constants an expression parser is
 * built with.
 */
package com.solrevex.tools.expression;

import java.util.List;

public interface ExpressionParserModule {

	String getKey();

	List<Constant> getConstants();

	List<Function> getFunctions();
}
