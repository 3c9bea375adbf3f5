/*
 * Stand-in for the absent host program: the output ports of an operator (or the inner sources of a
 * subprocess).
 */
package com.solrevex.operator.ports;

public class OutputPorts extends Ports<OutputPort> {

	public OutputPorts(PortOwner owner) {
		super(owner);
	}

	public OutputPort createPort(String name) {
		return addPort(new OutputPort(this, name));
	}

	/** A port that passes data on unchanged; in the stand-in an ordinary output port. */
	public OutputPort createPassThroughPort(String name) {
		return createPort(name);
	}
}
