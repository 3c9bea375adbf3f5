/*
 * Stand-in for the absent host program: a user error attached to the port whose data caused it.
 */
package com.solrevex.operator;

import com.solrevex.operator.ports.Port;

public class PortUserError extends UserError {

	private static final long serialVersionUID = 1L;

	private final transient Port<?, ?> port;

	public PortUserError(Port<?, ?> port, String errorKey, Object... arguments) {
		super(port.getPorts().getOwner().getOperator(), errorKey, arguments);
		this.port = port;
	}

	public Port<?, ?> getPort() {
		return port;
	}
}
