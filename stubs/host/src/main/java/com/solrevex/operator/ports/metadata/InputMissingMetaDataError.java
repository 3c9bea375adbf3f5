/*
 * Stand-in for the absent host program: an input port that needs data of a class has no meta data
 * (it is not connected, or nothing is known of what reaches it).
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ports.InputPort;

public class InputMissingMetaDataError extends SimpleMetaDataError {

	/** The class found instead, if any, may be null. */
	public InputMissingMetaDataError(InputPort inputPort, Class<?> desiredClass, Class<?> foundClass) {
		super(Severity.ERROR, inputPort, "input_missing", inputPort.getName(), desiredClass.getSimpleName());
	}
}
