package com.solrevex.git.jgit;

import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Repository;

/**
 * Reads the LFS settings that {@link JGitRepositoryBuilder} stores in the repository configuration (section
 * {@code filter "lfs"}).
 */
enum LFSTools {
	;

	static boolean isLfsEnabled(Repository repo) {
		return getFlag(repo, AbstractJGitRepository.USE_LFS);
	}

	static boolean isLightRepository(Repository repo) {
		return getFlag(repo, AbstractJGitRepository.IS_LIGHT_REPOSITORY);
	}

	private static boolean getFlag(Repository repo, String key) {
		return repo.getConfig().getBoolean(ConfigConstants.CONFIG_FILTER_SECTION, ConfigConstants.CONFIG_SECTION_LFS, key, false);
	}
}
