/*
 * Stand-in for the absent host program: a connection of one type as its plug-in uses it, built
 * from a connection's parameter values by its ConnectionAdapterHandler.
 */
package com.solrevex.connection.adapter;

import com.solrevex.tools.config.TestConfigurableAction;
import com.solrevex.tools.config.actions.ConfigurableAction;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ConnectionAdapter {

	private final Map<String, String> parameters = new HashMap<>();

	/** The parameter's value by its key (without group), or null. */
	public String getParameter(String key) {
		return parameters.get(key);
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public abstract String getTypeId();

	/** The adapter's own connection object; an adapter that keeps none returns null. */
	public Object createConnection() throws Exception {
		return null;
	}

	public boolean isConnected() {
		return false;
	}

	/** Releases what the adapter keeps (caches, clients). */
	public void cleanUp() {}

	public TestConfigurableAction getTestAction() {
		return null;
	}

	public Collection<ConfigurableAction> getActions() {
		return Collections.emptyList();
	}
}
