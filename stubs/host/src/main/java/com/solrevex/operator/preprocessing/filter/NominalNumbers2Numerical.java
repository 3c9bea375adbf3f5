/*
 * Stand-in for the absent host program: the operator that parses the numbers in the selected
 * nominal attributes, which become real ones. The decimal_character separates the fraction; with
 * grouped_digits, the grouping_character between digit groups is dropped. A value that does not
 * parse is an error, leaves its attribute as it is, or becomes missing (unparsable_value_handling).
 * Ports: "example set input"; "example set output" and "original". Turbo Prep creates it by class
 * and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.preprocessing.AbstractFilteredDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.Ontology;

import java.util.List;

public class NominalNumbers2Numerical extends AbstractFilteredDataProcessing {

	private static final String[] UNPARSABLE_VALUE_HANDLINGS = { "fail", "skip attribute", "change to missing" };

	public NominalNumbers2Numerical(OperatorDescription description) {
		super(description);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.NOMINAL };
	}

	@Override
	protected ExampleSet apply(ExampleSet data, List<Attribute> selected) throws OperatorException {
		String decimal = getParameterAsString("decimal_character");
		String grouping = getParameterAsBoolean("grouped_digits") ? getParameterAsString("grouping_character") : null;
		int unparsable = getParameterAsInt("unparsable_value_handling");
		attributes: for (Attribute nominal : selected) {
			double[] values = new double[data.size()];
			for (int row = 0; row < values.length; row++) {
				Example example = data.getExample(row);
				double value = example.getValue(nominal);
				values[row] = Double.NaN;
				if (!Double.isNaN(value)) {
					String text = nominal.getMapping().mapIndex((int) value).trim();
					if (grouping != null && !grouping.isEmpty()) {
						text = text.replace(grouping, "");
					}
					try {
						values[row] = Double.parseDouble(decimal == null || decimal.isEmpty() ? text : text.replace(decimal, "."));
					} catch (NumberFormatException e) {
						if (unparsable == 0) {
							throw new UserError(this, e, "unparseable_number", text, nominal.getName());
						} else if (unparsable == 1) {
							continue attributes;
						}
					}
				}
			}
			Attribute number = createAttribute(data, nominal.getName(), Ontology.REAL);
			for (int row = 0; row < values.length; row++) {
				data.getExample(row).setValue(number, values[row]);
			}
			data.getAttributes().replace(nominal, number);
		}
		return data;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString("decimal_character", "The character before the fraction.", "."));
		types.add(new ParameterTypeBoolean("grouped_digits", "Whether digit groups are separated.", false));
		types.add(new ParameterTypeString("grouping_character", "The character between digit groups.", ","));
		types.add(new ParameterTypeCategory("unparsable_value_handling", "What happens to a value that is no number.",
				UNPARSABLE_VALUE_HANDLINGS, 0));
		return types;
	}
}
