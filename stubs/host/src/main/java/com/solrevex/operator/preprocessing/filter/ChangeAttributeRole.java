/*
 * Stand-in for the absent host program: gives one attribute a new role ("regular" makes it
 * regular again).
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeString;

import java.util.List;

public class ChangeAttributeRole extends Operator {

	public static final String PARAMETER_NAME = "attribute_name";
	public static final String PARAMETER_TARGET_ROLE = "target_role";

	private final InputPort exampleSetInput = getInputPorts().createPort("example set input");
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");

	public ChangeAttributeRole(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet exampleSet = exampleSetInput.getData(ExampleSet.class).clone();
		String name = getParameterAsString(PARAMETER_NAME);
		Attribute attribute = exampleSet.getAttributes().get(name);
		if (attribute == null) {
			throw new UserError(this, 160, name);
		}
		String role = getParameterAsString(PARAMETER_TARGET_ROLE);
		if ("regular".equals(role)) {
			exampleSet.getAttributes().remove(attribute);
			exampleSet.getAttributes().addRegular(attribute);
		} else {
			exampleSet.getAttributes().setSpecialAttribute(attribute, role);
		}
		exampleSetOutput.deliver(exampleSet);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString(PARAMETER_NAME, "The attribute whose role changes.", false, false));
		types.add(new ParameterTypeString(PARAMETER_TARGET_ROLE, "The new role.", "regular"));
		return types;
	}
}
