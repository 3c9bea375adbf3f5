/*
 * Stand-in for the absent host program: sees the data before and after each operator of a process
 * runs, and may stop the process by throwing.
 */
package com.solrevex.operator.execution;

import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;

import java.util.List;

public interface ProcessFlowFilter {

	void preOperator(Operator previousOperator, Operator nextOperator, List<FlowData> input) throws OperatorException;

	void postOperator(Operator previousOperator, Operator nextOperator, List<FlowData> output) throws OperatorException;
}
