/*
 * Stand-in for the absent host program: names the output port that delivered data, by operator
 * and port name, so that it can be found again in the process.
 */
package com.solrevex.operator.ports;

import java.io.Serializable;

public class DeliveringPortIdentifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String operatorName;
	private final String portName;

	public DeliveringPortIdentifier(String operatorName, String portName) {
		this.operatorName = operatorName;
		this.portName = portName;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getPortName() {
		return portName;
	}
}
