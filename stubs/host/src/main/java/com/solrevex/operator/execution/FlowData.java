/*
 * Stand-in for the absent host program: a data object at a port, as process flow filters see it.
 */
package com.solrevex.operator.execution;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.Port;

public class FlowData {

	private final IOObject data;
	private final Port<?, ?> port;

	public FlowData(IOObject data, Port<?, ?> port) {
		this.data = data;
		this.port = port;
	}

	public IOObject getData() {
		return data;
	}

	public Port<?, ?> getPort() {
		return port;
	}
}
