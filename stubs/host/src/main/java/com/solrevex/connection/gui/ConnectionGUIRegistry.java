/*
 * Stand-in for the absent host program: the connection editors by connection type ("group:typeId");
 * a type without one of its own is edited in the default editor.
 */
package com.solrevex.connection.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ConnectionGUIRegistry {

	INSTANCE;

	private final Map<String, ConnectionGUIProvider> providers = new ConcurrentHashMap<>();

	public void registerGUIProvider(ConnectionGUIProvider provider, String type) {
		providers.put(type, provider);
	}

	public ConnectionGUIProvider getGUIProvider(String type) {
		return providers.getOrDefault(type, DefaultConnectionGUI::new);
	}
}
