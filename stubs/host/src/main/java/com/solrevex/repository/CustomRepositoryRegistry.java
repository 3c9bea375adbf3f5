/*
 * Stand-in for the absent host program: the kinds of repositories that extensions add.
 */
package com.solrevex.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum CustomRepositoryRegistry {

	INSTANCE;

	private final Map<String, CustomRepositoryFactory> factories = new ConcurrentHashMap<>();

	public void register(CustomRepositoryFactory factory) {
		factories.put(factory.getXMLTag(), factory);
	}

	/** The factory for the XML tag, or null. */
	public CustomRepositoryFactory getFactory(String xmlTag) {
		return factories.get(xmlTag);
	}
}
