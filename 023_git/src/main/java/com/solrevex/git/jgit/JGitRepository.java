package com.solrevex.git.jgit;

import org.eclipse.jgit.api.Git;

/**
 * The repository that {@link JGitRepositoryBuilder} creates.
 */
class JGitRepository extends AbstractJGitRepository {

	JGitRepository(Git git, LocalGitUser user) {
		super(git, user);
	}
}
