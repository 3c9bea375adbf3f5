/*
 * Stand-in for the absent host program: an entry in the special connections folder that holds a
 * connection's information.
 */
package com.solrevex.repository;

import com.solrevex.connection.ConnectionInformation;

public interface ConnectionEntry extends IOObjectEntry {

	String TYPE_NAME = "connection";

	@Override
	default String getType() {
		return TYPE_NAME;
	}

	/** The connection's type, known without loading it. */
	String getConnectionType();

	void storeConnectionInformation(ConnectionInformation connectionInformation) throws RepositoryException;

	/** Whether the user may change the connection. */
	default boolean isEditable() throws com.solrevex.tools.PasswordInputCanceledException, RepositoryException {
		return !isReadOnly();
	}
}
