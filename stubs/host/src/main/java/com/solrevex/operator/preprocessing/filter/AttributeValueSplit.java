/*
 * Stand-in for the absent host program: the operator that splits the values of the selected nominal
 * attributes at the matches of the regular expression split_pattern. Each selected attribute gives
 * way to nominal ones named after it with _1, _2, ... at the end, the first holding the first part
 * of each value; where a value has fewer parts they are missing. Ports: "example set input";
 * "example set output" and "original". Turbo Prep creates it by class and sets its parameters.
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
import com.solrevex.tools.Ontology;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AttributeValueSplit extends AbstractFilteredDataProcessing {

	public AttributeValueSplit(OperatorDescription description) {
		super(description);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.NOMINAL };
	}

	@Override
	protected ExampleSet apply(ExampleSet data, List<Attribute> selected) throws OperatorException {
		Pattern pattern = getPattern("split_pattern");
		for (Attribute original : selected) {
			List<Attribute> parts = new ArrayList<>();
			for (Example example : data) {
				double value = example.getValue(original);
				String[] texts = Double.isNaN(value) ? new String[0] : pattern.split(original.getMapping().mapIndex((int) value));
				for (int part = 0; part < texts.length; part++) {
					if (part == parts.size()) {
						parts.add(createAttribute(data, original.getName() + "_" + (part + 1), Ontology.NOMINAL));
					}
					example.setValue(parts.get(part), nominalValue(parts.get(part), texts[part]));
				}
			}
			data.getAttributes().remove(original);
			parts.forEach(data.getAttributes()::addRegular);
		}
		return data;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeRegexp("split_pattern", "Where the values are split.", ","));
		return types;
	}
}
