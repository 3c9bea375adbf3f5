/*
 * Stand-in for the absent host program: the operator that keeps the first of the examples that have
 * the same values in the selected attributes. An example with a missing value among them is kept,
 * unless treat_missing_values_as_duplicates makes missing values equal. Ports: "example set input";
 * "example set output" and "original". Turbo Prep creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.MappedExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.preprocessing.AbstractFilteredDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.tools.Ontology;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RemoveDuplicates extends AbstractFilteredDataProcessing {

	public RemoveDuplicates(OperatorDescription description) {
		super(description);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.ATTRIBUTE_VALUE };
	}

	@Override
	protected ExampleSet apply(ExampleSet data, List<Attribute> selected) {
		boolean missingAreDuplicates = getParameterAsBoolean("treat_missing_values_as_duplicates");
		Set<List<Double>> seen = new HashSet<>();
		List<Integer> kept = new ArrayList<>();
		for (int row = 0; row < data.size(); row++) {
			Example example = data.getExample(row);
			List<Double> key = new ArrayList<>();
			for (Attribute attribute : selected) {
				key.add(example.getValue(attribute));
			}
			if (!missingAreDuplicates && key.stream().anyMatch(value -> value.isNaN()) || seen.add(key)) {
				kept.add(row);
			}
		}
		return new MappedExampleSet(data, kept.stream().mapToInt(Integer::intValue).toArray());
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeBoolean("treat_missing_values_as_duplicates", "Whether missing values count as equal.", false));
		return types;
	}
}
