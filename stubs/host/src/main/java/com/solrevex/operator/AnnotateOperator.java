/*
 * Stand-in for the absent host program: sets the annotations of the list parameter annotations
 * (name, value) on the object that passes from "input" to "output".
 */
package com.solrevex.operator;

import java.util.List;

import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeString;

public class AnnotateOperator extends Operator {

	public static final String PARAMETER_ANNOTATIONS = "annotations";

	private final InputPort input = getInputPorts().createPort("input");
	private final OutputPort output = getOutputPorts().createPort("output");

	public AnnotateOperator(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		IOObject object = input.getData(IOObject.class);
		for (String[] annotation : getParameterList(PARAMETER_ANNOTATIONS)) {
			object.getAnnotations().setAnnotation(annotation[0], annotation[1]);
		}
		output.deliver(object);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeList(PARAMETER_ANNOTATIONS, "The annotations to set.", new ParameterTypeString("name", "The name."),
				new ParameterTypeString("value", "The value.")));
		return types;
	}
}
