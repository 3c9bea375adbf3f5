/*
 * Stand-in for the absent host program: a repository that is a versioned (git) project.
 */
package com.solrevex.repository.versioned;

import com.solrevex.repository.Repository;

public interface NewVersionedRepository extends Repository {

	VersionedRepositoryStatus getStatus();

	/** The URL of the server the project lives on. */
	String getBaseUrl();
}
