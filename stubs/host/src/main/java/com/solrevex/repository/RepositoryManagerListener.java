/*
 * Stand-in for the absent host program: told when repositories are added to or removed from the
 * repository manager.
 */
package com.solrevex.repository;

public interface RepositoryManagerListener {

	void repositoryWasAdded(Repository repository);

	void repositoryWasRemoved(Repository repository);
}
