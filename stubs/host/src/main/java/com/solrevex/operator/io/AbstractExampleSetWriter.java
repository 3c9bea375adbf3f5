/*
 * Stand-in for the absent host program: an operator that writes the example set at its input and
 * passes on what write returns.
 */
package com.solrevex.operator.io;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public abstract class AbstractExampleSetWriter extends Operator {

	private final InputPort inputPort = getInputPorts().createPort("input", ExampleSet.class);
	private final OutputPort outputPort = getOutputPorts().createPort("through");

	public AbstractExampleSetWriter(OperatorDescription description) {
		super(description);
	}

	public abstract ExampleSet write(ExampleSet exampleSet) throws OperatorException;

	@Override
	public void doWork() throws OperatorException {
		outputPort.deliver(write(inputPort.getData(ExampleSet.class)));
	}
}
