/*
 * Stand-in for the absent host program: the operator that replaces, in the values of the selected
 * nominal attributes, every match of the regular expression replace_what by replace_by (which may
 * refer to groups as $1). Ports: "example set input"; "example set output" and "original". Turbo
 * Prep creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractFilteredDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeRegexp;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.Ontology;

import java.util.List;
import java.util.regex.Pattern;

public class AttributeValueReplace extends AbstractFilteredDataProcessing {

	public AttributeValueReplace(OperatorDescription description) {
		super(description);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.NOMINAL };
	}

	@Override
	protected ExampleSet apply(ExampleSet data, List<Attribute> selected) throws OperatorException {
		Pattern pattern = getPattern("replace_what");
		String replacement = getParameterAsString("replace_by");
		for (Attribute original : selected) {
			Attribute replaced = createAttribute(data, original.getName(), original.getValueType());
			for (Example example : data) {
				double value = example.getValue(original);
				example.setValue(replaced, Double.isNaN(value) ? Double.NaN
						: nominalValue(replaced, pattern.matcher(original.getMapping().mapIndex((int) value)).replaceAll(replacement)));
			}
			data.getAttributes().replace(original, replaced);
		}
		return data;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeRegexp("replace_what", "What to replace.", false, false));
		types.add(new ParameterTypeString("replace_by", "The replacement.", ""));
		return types;
	}
}
