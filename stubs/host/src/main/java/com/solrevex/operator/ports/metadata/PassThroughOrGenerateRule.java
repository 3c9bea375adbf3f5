/*
 * Stand-in for the absent host program: an output port gets meta data derived from an input port's
 * when the input is connected and has some, else the given generated meta data.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public class PassThroughOrGenerateRule implements MDTransformationRule {

	private final InputPort inputPort;
	private final OutputPort outputPort;
	private final MetaData generated;

	public PassThroughOrGenerateRule(InputPort inputPort, OutputPort outputPort, MetaData generated) {
		this.inputPort = inputPort;
		this.outputPort = outputPort;
		this.generated = generated;
	}

	@Override
	public void transformMD() {
		MetaData metaData = inputPort.getMetaData();
		outputPort.deliverMD(inputPort.isConnected() && metaData != null ? transformPassedThrough(metaData.clone())
				: generated);
	}

	public MetaData transformPassedThrough(MetaData metaData) {
		return metaData;
	}
}
