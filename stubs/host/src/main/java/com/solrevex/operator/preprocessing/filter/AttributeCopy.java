/*
 * Stand-in for the absent host program: the operator that copies the attribute attribute_name
 * under new_name, as a regular attribute at the end. Ports: "example set input"; "example set
 * output" and "original". Turbo Prep creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeString;

import java.util.List;

public class AttributeCopy extends AbstractDataProcessing {

	public AttributeCopy(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet data = MaterializeDataInMemory.materializeExampleSet(exampleSet);
		Attribute source = getNamedAttribute(data, "attribute_name");
		Attribute copy = createAttribute(data, getParameterAsString("new_name"), source.getValueType());
		for (Example example : data) {
			example.setValue(copy, AttributeFactory.copyValue(example.getValue(source), source, copy));
		}
		data.getAttributes().addRegular(copy);
		return data;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString("attribute_name", "The attribute to copy.", false));
		types.add(new ParameterTypeString("new_name", "The name of the copy.", false));
		return types;
	}
}
