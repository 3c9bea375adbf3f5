/*
 * Stand-in for the absent host program: the data source factories by type; the stand-in keeps only
 * what is registered.
 */
package com.solrevex.core.io.data.source;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum DataSourceFactoryRegistry {

	INSTANCE;

	private final Map<String, Object> factories = new ConcurrentHashMap<>();

	public void register(String type, Object factory) {
		factories.put(type, factory);
	}

	/** The factory of the type, or null. */
	public Object lookUp(String type) {
		return factories.get(type);
	}
}
