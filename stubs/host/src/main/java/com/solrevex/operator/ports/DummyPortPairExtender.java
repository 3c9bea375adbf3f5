/*
 * Stand-in for the absent host program: port pairs that take any data and hand it on unchanged.
 */
package com.solrevex.operator.ports;

public class DummyPortPairExtender extends PortPairExtender {

	public DummyPortPairExtender(String name, InputPorts inPorts, OutputPorts outPorts) {
		super(name, inPorts, outPorts);
	}
}
