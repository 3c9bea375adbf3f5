/*
 * Stand-in for the absent host program: the input ports of an operator (or the inner sinks of a
 * subprocess).
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.MetaData;

public class InputPorts extends Ports<InputPort> {

	public InputPorts(PortOwner owner) {
		super(owner);
	}

	public InputPort createPort(String name) {
		return addPort(new InputPort(this, name));
	}

	/** A port that expects objects of the given class (the stand-in checks types when data is read). */
	public InputPort createPort(String name, Class<? extends IOObject> clazz) {
		return createPort(name);
	}

	/** A port that expects the given meta data (the stand-in checks types when data is read). */
	public InputPort createPort(String name, MetaData expected) {
		return createPort(name);
	}
}
