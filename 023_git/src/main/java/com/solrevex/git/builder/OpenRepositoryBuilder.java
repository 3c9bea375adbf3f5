package com.solrevex.git.builder;

import com.solrevex.git.GitRepository;
import com.solrevex.git.exceptions.GitException;

import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * Builds a {@link GitRepository} for an existing local work tree.
 */
public interface OpenRepositoryBuilder {

	/** Sets the author and committer of new commits; without it git's configured user is taken. */
	OpenRepositoryBuilder setUser(String name, String email, TimeZone timeZone);

	/** Authenticates with user name and password. */
	OpenRepositoryBuilder setCredentials(String username, char[] password);

	/** Authenticates with a bearer token (with its "Bearer " prefix). */
	OpenRepositoryBuilder setJwtToken(Supplier<String> jwtToken);

	/**
	 * Changes the LFS settings stored in the repository; without it they stay as they are.
	 *
	 * @param useLfs          true to store large files in LFS
	 * @param lightRepository true to keep LFS pointer files instead of their content
	 */
	OpenRepositoryBuilder setLfs(boolean useLfs, boolean lightRepository);

	/** @param bytes files larger than this are tracked as LFS files */
	OpenRepositoryBuilder setLfsSizeThreshold(int bytes);

	/** @return the opened repository */
	GitRepository build() throws GitException;
}
