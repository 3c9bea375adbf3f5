/*
 * Stand-in for the absent host program: the operator that turns the selected numerical attributes into real ones. Ports: "example set
 * input"; "example set output" and "original". Turbo Prep creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.preprocessing.AbstractFilteredDataProcessing;
import com.solrevex.tools.Ontology;

import java.util.List;

public class Numerical2Real extends AbstractFilteredDataProcessing {

	public Numerical2Real(OperatorDescription description) {
		super(description);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.NUMERICAL };
	}

	@Override
	protected ExampleSet apply(ExampleSet data, List<Attribute> selected) {
		for (Attribute attribute : selected) {
			data.getAttributes().replace(attribute, AttributeFactory.changeValueType(attribute, Ontology.REAL));
		}
		return data;
	}
}
