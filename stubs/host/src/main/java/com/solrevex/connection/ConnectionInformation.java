/*
 * Stand-in for the absent host program: a connection as operators receive it, its configuration
 * and the repository it is stored in.
 */
package com.solrevex.connection;

import com.solrevex.connection.configuration.ConnectionConfiguration;

import java.io.Serializable;

public class ConnectionInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ConnectionConfiguration configuration;
	private transient com.solrevex.repository.Repository repository;

	public ConnectionInformation(ConnectionConfiguration configuration) {
		this.configuration = configuration;
	}

	public ConnectionConfiguration getConfiguration() {
		return configuration;
	}

	/** The repository the connection is stored in, or null. */
	public com.solrevex.repository.Repository getRepository() {
		return repository;
	}

	public void setRepository(com.solrevex.repository.Repository repository) {
		this.repository = repository;
	}
}
