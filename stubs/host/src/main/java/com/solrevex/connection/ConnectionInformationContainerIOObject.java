/*
 * Stand-in for the absent host program: a connection travelling between operator ports.
 */
package com.solrevex.connection;

import com.solrevex.operator.ResultObjectAdapter;

public class ConnectionInformationContainerIOObject extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;

	private final ConnectionInformation connectionInformation;

	public ConnectionInformationContainerIOObject(ConnectionInformation connectionInformation) {
		this.connectionInformation = connectionInformation;
	}

	public ConnectionInformation getConnectionInformation() {
		return connectionInformation;
	}

	@Override
	public String toString() {
		return "Connection " + connectionInformation.getConfiguration().getName();
	}
}
