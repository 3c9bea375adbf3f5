/*
 * Stand-in for the absent host program: holds the factory of team server repositories.
 */
package com.solrevex.repository.internal.remote;

import com.solrevex.repository.RepositoryException;

public enum RemoteRepositoryFactoryRegistry {

	INSTANCE;

	private volatile RemoteRepositoryFactory factory;

	/** Sets the factory; fails if another one is set already. */
	public synchronized void set(RemoteRepositoryFactory factory) throws RepositoryException {
		if (this.factory != null && this.factory != factory) {
			throw new RepositoryException("A remote repository factory is registered already");
		}
		this.factory = factory;
	}

	/** The registered factory, or null. */
	public RemoteRepositoryFactory get() {
		return factory;
	}
}
