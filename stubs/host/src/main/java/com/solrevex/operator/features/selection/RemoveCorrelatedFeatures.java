/*
 * Stand-in for the absent host program: the operator that removes numerical regular attributes
 * correlated with an earlier one: going through the attributes in their order, each whose absolute
 * Pearson correlation with a kept attribute is greater than correlation is removed. Ports: "example
 * set input"; "example set output" and "original". Turbo Prep creates it by class and sets its
 * parameters.
 */
package com.solrevex.operator.features.selection;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeDouble;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

public class RemoveCorrelatedFeatures extends AbstractDataProcessing {

	public RemoveCorrelatedFeatures(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		double threshold = getParameterAsDouble("correlation");
		ExampleSet result = exampleSet.clone();
		List<double[]> kept = new ArrayList<>();
		List<Attribute> removed = new ArrayList<>();
		for (Attribute attribute : result.getAttributes()) {
			if (!attribute.isNumerical()) {
				continue;
			}
			double[] values = new double[result.size()];
			int row = 0;
			for (Example example : result) {
				values[row++] = example.getValue(attribute);
			}
			if (values.length > 1 && kept.stream().anyMatch(other -> Math.abs(new PearsonsCorrelation().correlation(other, values)) > threshold)) {
				removed.add(attribute);
			} else {
				kept.add(values);
			}
		}
		removed.forEach(result.getAttributes()::remove);
		return result;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeDouble("correlation", "Attributes correlated more than this are removed.", -1, 1, 0.95));
		return types;
	}
}
