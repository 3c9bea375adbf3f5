/*
 * Stand-in for the absent host program: delivers meta data of a newly made object of the given
 * class at an output port.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.OutputPort;

public class GenerateNewMDRule implements MDTransformationRule {

	private final OutputPort outputPort;
	private final Class<? extends IOObject> objectClass;

	public GenerateNewMDRule(OutputPort outputPort, Class<? extends IOObject> objectClass) {
		this.outputPort = outputPort;
		this.objectClass = objectClass;
	}

	@Override
	public void transformMD() {
		outputPort.deliverMD(new MetaData(objectClass));
	}
}
