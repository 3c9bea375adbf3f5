package com.solrevex.extension.remote.repository.versioned;

import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.repository.versioned.NewVersionedRepository;
import com.solrevex.versioning.repository.Versioning;

import java.net.URL;

/**
 * An interface describing providers for repositories that are specific to Versioned Repositories. This interface extends
 * the {@link NewVersionedRepository} interface by additionally providing convenience getter methods for
 * Versioned Repository specific property fetches, such as the Git URL. Only Versioned Repositories on a RM Server
 * will implement this interface.
 *
 */
public interface VersionedServerRepository extends NewVersionedRepository {

	/**
	 * Returns the RM Server configuration
	 *
	 * @return the RM Server configuration
	 */
	SolreVexServerConfiguration getRMServerConfiguration();

	/**
	 * Returns the Git URL of this repository.
	 *
	 * @return the Git URL
	 */
	URL getGitUrl();

	/**
	 * Returns the unique id of the repository on the server.
	 *
	 * @return the unique id
	 */
	String getUid();

	/**
	 * Returns the versioning object of the repository.
	 */
	Versioning versioning();

}
