/*
 * Stand-in for the absent host program: hands its input to each connected output ("output 1",
 * "output 2", ...); an example set goes out as a view of its own to each. A new free output port
 * appears whenever the last one is connected.
 */
package com.solrevex.operator;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public class IOMultiplier extends Operator {

	private final InputPort input = getInputPorts().createPort("input");

	public IOMultiplier(OperatorDescription description) {
		super(description);
		getOutputPorts().createPort("output 1");
		getOutputPorts().addConnectionListener(() -> {
			int count = getOutputPorts().getAllPorts().size();
			if (getOutputPorts().getPortByIndex(count - 1).isConnected()) {
				getOutputPorts().createPort("output " + (count + 1));
			}
		});
	}

	@Override
	public void doWork() throws OperatorException {
		IOObject data = input.getData(IOObject.class);
		for (OutputPort output : getOutputPorts().getAllPorts()) {
			if (output.isConnected()) {
				output.deliver(data instanceof ExampleSet ? ((ExampleSet) data).clone() : data);
			}
		}
	}
}
