/*
 * Stand-in for the absent host program: the operator that replaces the positive or negative
 * infinite values (replenish_what) of the selected numerical attributes (default): by nothing
 * ("none"), zero, the largest byte, int or double of the same sign, a missing value, or
 * replenishment_value. Ports: "example set input"; "example set output" and "original". Turbo Prep
 * creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractFilteredDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.tools.Ontology;

import java.util.List;

public class InfiniteValueReplenishment extends AbstractFilteredDataProcessing {

	private static final String[] REPLENISH_WHAT = { "positive_infinity", "negative_infinity" };
	private static final String[] REPLENISHMENTS = { "none", "zero", "max_byte", "max_int", "max_double", "missing", "value" };

	public InfiniteValueReplenishment(OperatorDescription description) {
		super(description);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.NUMERICAL };
	}

	@Override
	protected ExampleSet apply(ExampleSet data, List<Attribute> selected) throws OperatorException {
		double infinity = getParameterAsInt("replenish_what") == 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
		double[] replacements = { infinity, 0, Byte.MAX_VALUE, Integer.MAX_VALUE, Double.MAX_VALUE, Double.NaN,
				getParameterAsDouble("replenishment_value") };
		int replenishment = getParameterAsInt("default");
		double replacement = replenishment >= 2 && replenishment <= 4 ? Math.signum(infinity) * replacements[replenishment]
				: replacements[replenishment];
		for (Attribute attribute : selected) {
			for (Example example : data) {
				if (example.getValue(attribute) == infinity) {
					example.setValue(attribute, replacement);
				}
			}
		}
		return data;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeCategory("replenish_what", "Which infinite values are replaced.", REPLENISH_WHAT, 0));
		types.add(new ParameterTypeCategory("default", "How they are replaced.", REPLENISHMENTS, 1));
		types.add(new ParameterTypeDouble("replenishment_value", "The replacement for the replenishment \"value\".",
				Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0));
		return types;
	}
}
