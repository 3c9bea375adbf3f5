/*
 * Stand-in for the absent host program: the kinds of repositories that extensions add.
 */
package com.solrevex.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum CustomRepositoryRegistry {

	INSTANCE;

	private final Map<String, CustomRepositoryFactory> factories = new ConcurrentHashMap<>();

	/** Registers the factory; fails if one is registered for its XML tag already. */
	public void register(CustomRepositoryFactory factory) throws RepositoryException {
		if (factories.putIfAbsent(factory.getXMLTag(), factory) != null) {
			throw new RepositoryException("A repository factory is registered for <" + factory.getXMLTag() + "> already");
		}
	}

	/** The factory for the XML tag, or null. */
	public CustomRepositoryFactory getFactory(String xmlTag) {
		return factories.get(xmlTag);
	}
}
