package com.solrevex.git.builder;

import com.solrevex.git.GitRepository;
import com.solrevex.git.exceptions.GitException;

import java.nio.file.Path;
import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * Builds a {@link GitRepository} by cloning a remote repository into a local work tree.
 */
public interface CloneRepositoryBuilder {

	/** @param workTree the empty or missing folder to clone into */
	CloneRepositoryBuilder setDirectory(Path workTree);

	/** Sets the author and committer of new commits; without it git's configured user is taken. */
	CloneRepositoryBuilder setUser(String name, String email, TimeZone timeZone);

	/** Authenticates with user name and password. */
	CloneRepositoryBuilder setCredentials(String username, char[] password);

	/** Authenticates with a bearer token (with its "Bearer " prefix). */
	CloneRepositoryBuilder setJwtToken(Supplier<String> jwtToken);

	/**
	 * @param useLfs          true to store large files in LFS
	 * @param lightRepository true to keep LFS pointer files instead of their content
	 */
	CloneRepositoryBuilder setLfs(boolean useLfs, boolean lightRepository);

	/** @param bytes files larger than this are tracked as LFS files */
	CloneRepositoryBuilder setLfsSizeThreshold(int bytes);

	/** @return the cloned repository */
	GitRepository build() throws GitException;
}
