/*
 * Stand-in for the absent host program: the operator that keeps the attributes its subset selection
 * chooses (see AttributeSubsetSelector); special attributes stay unless include_special_attributes
 * lets the selection decide on them too. Ports: "example set input"; "example set output" and
 * "original". Turbo Prep creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter.attributes;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.operator.tools.AttributeSubsetSelector;
import com.solrevex.parameter.ParameterType;

import java.util.List;

public class AttributeFilter extends AbstractDataProcessing {

	private final AttributeSubsetSelector attributeSelector = new AttributeSubsetSelector(this, exampleSetInput);

	public AttributeFilter(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		return attributeSelector.getSubset(exampleSet, true);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.addAll(attributeSelector.getParameterTypes());
		return types;
	}
}
