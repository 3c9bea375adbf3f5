/*
 * Stand-in for the absent host program: passes a copy of the meta data at an input port on to an
 * output port, changed by modifyMetaData.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public class PassThroughRule implements MDTransformationRule {

	private final InputPort inputPort;
	private final OutputPort outputPort;

	/** With optional, an input without meta data is no error. */
	public PassThroughRule(InputPort inputPort, OutputPort outputPort, boolean optional) {
		this.inputPort = inputPort;
		this.outputPort = outputPort;
	}

	@Override
	public void transformMD() {
		MetaData metaData = inputPort.getMetaData();
		if (metaData != null) {
			outputPort.deliverMD(modifyMetaData(metaData.clone()));
		}
	}

	/** The output's meta data; unchanged by default. */
	public MetaData modifyMetaData(MetaData unmodifiedMetaData) {
		return unmodifiedMetaData;
	}
}
