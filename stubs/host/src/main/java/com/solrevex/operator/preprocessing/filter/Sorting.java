/*
 * Stand-in for the absent host program: the operator that sorts the examples by attribute_name
 * (see SortedExampleSet), increasing or decreasing (sorting_direction). Ports: "example set input";
 * "example set output" and "original". Turbo Prep creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.SortedExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeString;

import java.util.List;

public class Sorting extends AbstractDataProcessing {

	public Sorting(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		Attribute attribute = getNamedAttribute(exampleSet, "attribute_name");
		return new SortedExampleSet(exampleSet, attribute, getParameterAsInt("sorting_direction"));
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString("attribute_name", "The attribute to sort by.", false));
		types.add(new ParameterTypeCategory("sorting_direction", "The order.", SortedExampleSet.SORTING_DIRECTIONS,
				SortedExampleSet.INCREASING));
		return types;
	}
}
