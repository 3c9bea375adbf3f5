/*
 * Stand-in for the absent host program: what is known of a connection at a port before the
 * process runs: its configuration.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.connection.ConnectionInformationContainerIOObject;
import com.solrevex.connection.configuration.ConnectionConfiguration;

public class ConnectionInformationMetaData extends MetaData {

	private final ConnectionConfiguration configuration;

	public ConnectionInformationMetaData(ConnectionConfiguration configuration) {
		super(ConnectionInformationContainerIOObject.class);
		this.configuration = configuration;
	}

	public ConnectionConfiguration getConfiguration() {
		return configuration;
	}

	/** The connection's type, "group:typeId". */
	public String getConnectionType() {
		return configuration.getType();
	}
}
