/*
 * Stand-in for the absent host program: the operator that keeps the examples from first_example to
 * last_example (counted from 1, both included), or all others with invert_filter. Ports: "example
 * set input"; "example set output" and "original". Turbo Prep creates it by class and sets its
 * parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.MappedExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeInt;

import java.util.List;
import java.util.stream.IntStream;

public class ExampleRangeFilter extends AbstractDataProcessing {

	public ExampleRangeFilter(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		int first = getParameterAsInt("first_example");
		int last = getParameterAsInt("last_example");
		if (first > last || last > exampleSet.size()) {
			throw new UserError(this, "invalid_example_range", first, last, exampleSet.size());
		}
		boolean invert = getParameterAsBoolean("invert_filter");
		return new MappedExampleSet(exampleSet,
				IntStream.range(0, exampleSet.size()).filter(row -> (row + 1 >= first && row + 1 <= last) != invert).toArray());
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeInt("first_example", "The first example kept, counted from 1.", 1, Integer.MAX_VALUE, false));
		types.add(new ParameterTypeInt("last_example", "The last example kept.", 1, Integer.MAX_VALUE, false));
		types.add(new ParameterTypeBoolean("invert_filter", "Whether the examples outside the range are kept instead.", false));
		return types;
	}
}
