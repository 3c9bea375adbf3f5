/*
 * Pairs a name with a repository location; both are set once in the constructor, never checked for
 * null, and only read through getters.
 */
package com.solrevex.extension.mdm;

import com.solrevex.repository.RepositoryLocation;

public class ConnectionInfo {
	private String name;
	private RepositoryLocation repositoryLocation;

	public ConnectionInfo(String name, RepositoryLocation repositoryLocation) {
		this.name = name;
		this.repositoryLocation = repositoryLocation;
	}

	public String getName() {
		return name;
	}

	public RepositoryLocation getRepositoryLocation() {
		return repositoryLocation;
	}
}
