/*
 * Stand-in for the absent host program: the operator that keeps the examples meeting the custom
 * filters of filters_list (see CustomFilter), all of them with filters_logic_and, else one. Ports:
 * "example set input"; "example set output", "original" and "unmatched example set".
 * filters_check_metadata only matters to the design view's checks. Turbo Prep creates it by class
 * and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.CustomFilter;
import com.solrevex.example.set.MappedExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.operator.tools.ExpressionEvaluationException;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeString;

import java.util.List;
import java.util.stream.IntStream;

public class ExampleFilter extends AbstractDataProcessing {

	private final OutputPort unmatchedOutput = getOutputPorts().createPort("unmatched example set");

	public ExampleFilter(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		CustomFilter filter;
		try {
			filter = new CustomFilter(exampleSet, getParameterList("filters_list"), getParameterAsBoolean("filters_logic_and"),
					getProcess() == null ? null : getProcess().getMacroHandler());
		} catch (IllegalArgumentException e) {
			throw new UserError(this, e, "invalid_filter", e.getMessage());
		}
		boolean[] matches = new boolean[exampleSet.size()];
		for (int row = 0; row < matches.length; row++) {
			try {
				matches[row] = filter.conditionOk(exampleSet.getExample(row));
			} catch (ExpressionEvaluationException e) {
				throw new UserError(this, e, "invalid_filter", e.getMessage());
			}
		}
		unmatchedOutput.deliver(new MappedExampleSet(exampleSet, IntStream.range(0, matches.length).filter(row -> !matches[row]).toArray()));
		return new MappedExampleSet(exampleSet, IntStream.range(0, matches.length).filter(row -> matches[row]).toArray());
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeList("filters_list", "The conditions: each a tupel of attribute, comparison and value.",
				new ParameterTypeString("filters_entry_key", "The key of a condition."),
				new ParameterTypeString("filters_entry_value", "The condition.")));
		types.add(new ParameterTypeBoolean("filters_logic_and", "Whether all conditions must hold (else one).", true));
		types.add(new ParameterTypeBoolean("filters_check_metadata", "Whether the design view checks the conditions.", true));
		return types;
	}
}
