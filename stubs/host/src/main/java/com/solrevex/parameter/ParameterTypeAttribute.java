/*
 * Stand-in for the absent host program: the name of an attribute of the data at an input port.
 */
package com.solrevex.parameter;

import com.solrevex.operator.ports.InputPort;

public class ParameterTypeAttribute extends ParameterTypeString {

	public ParameterTypeAttribute(String key, String description, InputPort inputPort) {
		this(key, description, inputPort, false);
	}

	public ParameterTypeAttribute(String key, String description, InputPort inputPort, boolean optional) {
		this(key, description, inputPort, optional, false);
	}

	public ParameterTypeAttribute(String key, String description, InputPort inputPort, boolean optional, boolean expert) {
		super(key, description, optional, expert);
	}

	/** An attribute of one of the given value types (see Ontology). */
	public ParameterTypeAttribute(String key, String description, InputPort inputPort, boolean optional, int... valueTypes) {
		this(key, description, inputPort, optional, false);
	}
}
