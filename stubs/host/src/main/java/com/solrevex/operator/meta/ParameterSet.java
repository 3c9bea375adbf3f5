/*
 * Stand-in for the absent host program: parameter values (such as the best ones an optimisation
 * found) with the performance they gave.
 */
package com.solrevex.operator.meta;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.solrevex.operator.ResultObjectAdapter;
import com.solrevex.operator.performance.PerformanceVector;

public class ParameterSet extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;

	private final List<ParameterValue> parameterValues = new ArrayList<>();
	private final PerformanceVector performance;

	public ParameterSet(List<ParameterValue> parameterValues, PerformanceVector performance) {
		this.parameterValues.addAll(parameterValues);
		this.performance = performance;
	}

	public Iterator<ParameterValue> getParameterValues() {
		return parameterValues.iterator();
	}

	public PerformanceVector getPerformance() {
		return performance;
	}

	@Override
	public String toString() {
		return "Parameter set " + parameterValues;
	}
}
