/*
 * Stand-in for the absent host program: what a set of ports belongs to (an operator, or a
 * subprocess for its inner ports).
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;

public interface PortOwner {

	/** The operator the ports belong to; for inner ports the enclosing chain. */
	Operator getOperator();

	String getName();

	/** The subprocess in which the ports can be connected. */
	ExecutionUnit getConnectionContext();
}
