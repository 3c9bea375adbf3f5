/*
 * Stand-in for the absent host program: a parameter applies only while a port is (or is not)
 * connected.
 */
package com.solrevex.parameter.conditions;

import com.solrevex.operator.ports.Port;
import com.solrevex.parameter.ParameterHandler;

import java.util.function.Supplier;

public class PortConnectedCondition extends ParameterCondition {

	private final Supplier<? extends Port<?, ?>> portProvider;
	private final boolean portConnected;

	public PortConnectedCondition(ParameterHandler handler, Supplier<? extends Port<?, ?>> portProvider, boolean becomeMandatory,
			boolean portConnected) {
		super(handler, becomeMandatory);
		this.portProvider = portProvider;
		this.portConnected = portConnected;
	}

	@Override
	public boolean isConditionFulfilled() {
		return portProvider.get().isConnected() == portConnected;
	}
}
