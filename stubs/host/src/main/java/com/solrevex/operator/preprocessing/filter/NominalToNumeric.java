/*
 * Stand-in for the absent host program: the operator that encodes the selected nominal attributes
 * by dummy coding: each gives way to one integer attribute "name = value" per value, in the order of
 * its values, that is 1 where the example has that value and 0 elsewhere (all missing where the
 * value is). Ports: "example set input"; "example set output" and "original". Turbo Prep creates it
 * by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.preprocessing.AbstractFilteredDataProcessing;
import com.solrevex.tools.Ontology;

import java.util.List;

public class NominalToNumeric extends AbstractFilteredDataProcessing {

	public NominalToNumeric(OperatorDescription description) {
		super(description);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.NOMINAL };
	}

	@Override
	protected ExampleSet apply(ExampleSet data, List<Attribute> selected) {
		for (Attribute nominal : selected) {
			List<String> values = nominal.getMapping().getValues();
			for (int index = 0; index < values.size(); index++) {
				Attribute dummy = createAttribute(data, nominal.getName() + " = " + values.get(index), Ontology.INTEGER);
				for (Example example : data) {
					double value = example.getValue(nominal);
					example.setValue(dummy, Double.isNaN(value) ? Double.NaN : value == index ? 1 : 0);
				}
				data.getAttributes().addRegular(dummy);
			}
			data.getAttributes().remove(nominal);
		}
		return data;
	}
}
