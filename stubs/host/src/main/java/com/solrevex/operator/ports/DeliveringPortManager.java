/*
 * Stand-in for the absent host program: finds the output port a DeliveringPortIdentifier names.
 */
package com.solrevex.operator.ports;

import com.solrevex.Process;
import com.solrevex.operator.Operator;

public final class DeliveringPortManager {

	private DeliveringPortManager() {}

	/** The port in the process, or null if the operator or port is not there. */
	public static OutputPort resolve(Process process, DeliveringPortIdentifier identifier) {
		if (process == null || identifier == null) {
			return null;
		}
		Operator operator = process.getOperator(identifier.getOperatorName());
		return operator == null ? null : operator.getOutputPorts().getPortByName(identifier.getPortName());
	}
}
