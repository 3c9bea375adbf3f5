/*
 * Stand-in for the absent host program: one parameter of a connection while it is edited: its full
 * key ("group.name"), its value, and the value provider that injects it, if any.
 */
package com.solrevex.connection.gui.model;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.valueprovider.ValueProvider;

public class ConnectionParameterModel {

	private final ConnectionInformation connection;
	private final String key;
	private final ValueProvider injector;
	private String value;

	public ConnectionParameterModel(ConnectionInformation connection, String key, String value, ValueProvider injector) {
		this.connection = connection;
		this.key = key;
		this.value = value;
		this.injector = injector;
	}

	public ConnectionInformation getConnection() {
		return connection;
	}

	public String getKey() {
		return key;
	}

	public String getGroupName() {
		return key.substring(0, Math.max(0, key.indexOf('.')));
	}

	public String getName() {
		return key.substring(key.indexOf('.') + 1);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The value provider that fills in this value when the connection is used, or null. */
	public ValueProvider getInjector() {
		return injector;
	}

	public boolean isInjected() {
		return injector != null;
	}
}
