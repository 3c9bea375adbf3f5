package com.solrevex.git.builder;

import com.solrevex.git.exceptions.GitException;

import java.util.List;
import java.util.function.Supplier;

/**
 * Talks to a remote repository without a local clone.
 */
public interface RemoteRepositoryBuilder {

	/** Authenticates with user name and password. */
	RemoteRepositoryBuilder setCredentials(String username, char[] password);

	/** Authenticates with a bearer token (with its "Bearer " prefix). */
	RemoteRepositoryBuilder setJwtToken(Supplier<String> jwtToken);

	/** @return the short names of the remote's branches; a bad URL gives an InvalidRemoteUrlException */
	List<String> listBranches() throws GitException;
}
