package com.solrevex.git.jgit;

import com.solrevex.git.builder.CloneRepositoryBuilder;
import com.solrevex.git.builder.OpenRepositoryBuilder;
import com.solrevex.git.builder.RemoteRepositoryBuilder;

import java.nio.file.Path;

/**
 * Builder for {@link com.solrevex.git.Git} instances.
 *
 * @see RemoteRepositoryBuilder for remote repositories
 * @see OpenRepositoryBuilder for local repositories
 * @see CloneRepositoryBuilder for repositories to clone
 */
public enum GitBuilder {
	/**
	 * With no constants this cannot be instantiated; it is purely a static entry point.
	 */
	;

	/**
	 * Returns a builder for remote repositories.
	 *
	 * @param repositoryUrl the url to retrieve the remote repository from
	 * @return a builder for a {@link com.solrevex.git.Git} instance to communicate with a remote repository
	 */
	public static RemoteRepositoryBuilder remote(final String repositoryUrl) {
		// remote and clone build the same JGitRepositoryBuilder; only the returned interface
		// differs, which limits the calls available to the caller.
		return new JGitRepositoryBuilder().setRemoteURL(repositoryUrl);
	}


	/**
	 * Returns a builder for repositories that can be cloned from a remote location.
	 * @param repositoryUrl the url of the repository to clone
	 * @return a builder that can be used to create a repository
	 */
	public static CloneRepositoryBuilder clone(final String repositoryUrl) {
		return new JGitRepositoryBuilder().setRemoteURL(repositoryUrl);
	}

	/**
	 * @param workTree the work tree holding the git repository
	 * @return a builder for a {@link com.solrevex.git.Git} instance to communicate with a local repository
	 */
	public static OpenRepositoryBuilder open(final Path workTree) {
		// Sets only the work tree directory, with no remote URL, unlike remote and clone.
		return new JGitRepositoryBuilder().setDirectory(workTree);
	}
}
