/*
 * Stand-in for the absent host program: the editor parts of the value provider types; a type
 * without one of its own gets the default.
 */
package com.solrevex.connection.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ValueProviderGUIRegistry {

	INSTANCE;

	private final Map<String, ValueProviderGUIProvider> providers = new ConcurrentHashMap<>();
	private final ValueProviderGUIProvider defaultProvider = new DefaultValueProviderGUI();

	public void registerGUIProvider(ValueProviderGUIProvider provider, String type) {
		providers.put(type, provider);
	}

	public ValueProviderGUIProvider getGUIProvider(String type) {
		return providers.getOrDefault(type, defaultProvider);
	}
}
