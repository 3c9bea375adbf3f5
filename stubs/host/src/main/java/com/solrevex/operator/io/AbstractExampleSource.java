/*
 * Stand-in for the absent host program: an operator that creates an example set and delivers it at
 * its output port; before the run the port gets the generated meta data.
 */
package com.solrevex.operator.io;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;

public abstract class AbstractExampleSource extends Operator {

	private final OutputPort outputPort = getOutputPorts().createPort("output");

	public AbstractExampleSource(OperatorDescription description) {
		super(description);
		getTransformer().addRule(() -> {
			try {
				outputPort.deliverMD(getGeneratedMetaData());
			} catch (OperatorException e) {
				outputPort.deliverMD(new ExampleSetMetaData());
			}
		});
	}

	/** The meta data of the example set to be created; nothing known about its attributes by default. */
	public MetaData getGeneratedMetaData() throws OperatorException {
		return new ExampleSetMetaData();
	}

	public abstract ExampleSet createExampleSet() throws OperatorException;

	@Override
	public void doWork() throws OperatorException {
		outputPort.deliver(createExampleSet());
	}
}
