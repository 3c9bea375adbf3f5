/*
 * Stand-in for the absent host program: the providers that change the defaults of settings.
 */
package com.solrevex.studio.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public enum ParameterServiceRegistry {

	INSTANCE;

	private final List<ParameterServiceProvider> providers = new CopyOnWriteArrayList<>();

	public void register(ParameterServiceProvider provider) {
		providers.add(provider);
	}

	/** The default of the provider registered last that has one for the key, or null. */
	public String getDefaultValue(String key) {
		for (int i = providers.size() - 1; i >= 0; i--) {
			String value = providers.get(i).getDefaultValue(key);
			if (value != null) {
				return value;
			}
		}
		return null;
	}
}
