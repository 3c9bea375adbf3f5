/*
 * Stand-in for the absent host program: applies the model at its first port to the example set at
 * its second and delivers the result (e.g. with predictions) and the model.
 */
package com.solrevex.operator;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public class ModelApplier extends Operator {

	private final InputPort modelInput = getInputPorts().createPort("model", Model.class);
	private final InputPort exampleSetInput = getInputPorts().createPort("unlabelled data", ExampleSet.class);
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("labelled data");
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public ModelApplier(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		Model model = modelInput.getData(Model.class);
		exampleSetOutput.deliver(model.apply(exampleSetInput.getData(ExampleSet.class)));
		modelOutput.deliver(model);
	}
}
