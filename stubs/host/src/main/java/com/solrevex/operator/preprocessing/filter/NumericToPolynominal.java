/*
 * Stand-in for the absent host program: the operator that turns the selected numerical attributes
 * into nominal ones, each value written as its number ("3" for a whole number, else as "2.5").
 * Ports: "example set input"; "example set output" and "original". Turbo Prep creates it by class
 * and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.preprocessing.AbstractFilteredDataProcessing;
import com.solrevex.tools.Ontology;

import java.util.List;

public class NumericToPolynominal extends AbstractFilteredDataProcessing {

	public NumericToPolynominal(OperatorDescription description) {
		super(description);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.NUMERICAL };
	}

	@Override
	protected ExampleSet apply(ExampleSet data, List<Attribute> selected) {
		for (Attribute numerical : selected) {
			Attribute nominal = createAttribute(data, numerical.getName(), Ontology.POLYNOMINAL);
			for (Example example : data) {
				double value = example.getValue(numerical);
				String text = value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value);
				example.setValue(nominal, Double.isNaN(value) ? Double.NaN : nominalValue(nominal, text));
			}
			data.getAttributes().replace(numerical, nominal);
		}
		return data;
	}
}
