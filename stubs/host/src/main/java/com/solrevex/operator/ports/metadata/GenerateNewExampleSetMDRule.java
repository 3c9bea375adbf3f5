/*
 * Stand-in for the absent host program: an output port delivers a new example set, of which nothing
 * is known before the process runs.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ports.OutputPort;

public class GenerateNewExampleSetMDRule implements MDTransformationRule {

	private final OutputPort outputPort;

	public GenerateNewExampleSetMDRule(OutputPort outputPort) {
		this.outputPort = outputPort;
	}

	@Override
	public void transformMD() {
		outputPort.deliverMD(new ExampleSetMetaData());
	}
}
