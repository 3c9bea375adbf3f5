/*
 * Stand-in for the absent host program: a condition an example meets or not, as filters use it.
 */
package com.solrevex.example.set;

import java.io.Serializable;

import com.solrevex.example.Example;
import com.solrevex.operator.tools.ExpressionEvaluationException;

public interface Condition extends Serializable {

	boolean conditionOk(Example example) throws ExpressionEvaluationException;
}
