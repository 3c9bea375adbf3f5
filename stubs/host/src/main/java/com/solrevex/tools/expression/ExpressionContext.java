/*
 * Stand-in for the absent host program: what an expression parser knows: its functions and the
 * names an expression can use.
 */
package com.solrevex.tools.expression;

import java.util.List;

public interface ExpressionContext {

	List<FunctionDescription> getFunctionDescriptions();

	List<FunctionInput> getFunctionInputs();
}
