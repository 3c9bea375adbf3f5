/*
 * Stand-in for the absent host program: the process flow filters that see the data before and
 * after each operator runs.
 */
package com.solrevex.studio.internal;

import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.execution.FlowData;
import com.solrevex.operator.execution.ProcessFlowFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum ProcessFlowFilterRegistry {

	INSTANCE;

	private final CopyOnWriteArrayList<ProcessFlowFilter> filters = new CopyOnWriteArrayList<>();

	public void register(ProcessFlowFilter filter) {
		filters.addIfAbsent(filter);
	}

	public void unregister(ProcessFlowFilter filter) {
		filters.remove(filter);
	}

	public void preOperator(Operator previousOperator, Operator nextOperator, List<FlowData> input) throws OperatorException {
		for (ProcessFlowFilter filter : filters) {
			filter.preOperator(previousOperator, nextOperator, input);
		}
	}

	public void postOperator(Operator previousOperator, Operator nextOperator, List<FlowData> output) throws OperatorException {
		for (ProcessFlowFilter filter : filters) {
			filter.postOperator(previousOperator, nextOperator, output);
		}
	}
}
