/*
 * Stand-in for the absent host program: selects an operator's connection: the one that arrives at
 * its "connection" input port, known from the port's meta data before the process runs.
 */
package com.solrevex.connection.util;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.ConnectionInformationContainerIOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.ConnectionInformationMetaData;

public class ConnectionInformationSelector {

	public static final String PORT_NAME = "connection";

	private final InputPort input;
	private String connectionType;

	public ConnectionInformationSelector(Operator operator, String connectionType) {
		this.input = operator.getInputPorts().createPort(PORT_NAME);
		this.connectionType = connectionType;
	}

	public InputPort getInput() {
		return input;
	}

	/** The type id of the connections this selector takes. */
	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	/** The connection at the port, from its data, else from its meta data; null if there is none. */
	public ConnectionInformation getConnection() {
		ConnectionInformationContainerIOObject data = input.getDataAsOrNull(ConnectionInformationContainerIOObject.class);
		if (data != null) {
			return data.getConnectionInformation();
		}
		ConnectionInformationMetaData metaData = input.getMetaDataAsOrNull(ConnectionInformationMetaData.class);
		return metaData == null ? null : new ConnectionInformation(metaData.getConfiguration());
	}
}
