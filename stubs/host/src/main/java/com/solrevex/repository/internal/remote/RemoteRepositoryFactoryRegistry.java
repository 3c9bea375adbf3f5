/*
 * Stand-in for the absent host program: holds the factory of team server repositories.
 */
package com.solrevex.repository.internal.remote;

public enum RemoteRepositoryFactoryRegistry {

	INSTANCE;

	private volatile RemoteRepositoryFactory factory;

	public void set(RemoteRepositoryFactory factory) {
		this.factory = factory;
	}

	/** The registered factory, or null. */
	public RemoteRepositoryFactory get() {
		return factory;
	}
}
