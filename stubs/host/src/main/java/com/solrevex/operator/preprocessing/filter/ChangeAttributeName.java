/*
 * Stand-in for the absent host program: the operator that renames the attribute old_name to
 * new_name. Ports: "example set input"; "example set output" and "original". Turbo Prep creates it
 * by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeString;

import java.util.List;

public class ChangeAttributeName extends AbstractDataProcessing {

	public ChangeAttributeName(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet result = exampleSet.clone();
		Attribute attribute = getNamedAttribute(result, "old_name");
		result.getAttributes().rename(attribute, getParameterAsString("new_name"));
		return result;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString("old_name", "The attribute to rename.", false));
		types.add(new ParameterTypeString("new_name", "Its new name.", false));
		return types;
	}
}
