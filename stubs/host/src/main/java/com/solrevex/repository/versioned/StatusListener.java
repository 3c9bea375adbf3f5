/*
 * Stand-in for the absent host program: told when the git state of a versioned repository changes
 * and when a git operation starts.
 */
package com.solrevex.repository.versioned;

import java.util.concurrent.CompletableFuture;

public interface StatusListener {

	/** The git operations whose start is told. */
	enum VersioningOperation {
		PULL, PUSH, RESET_HARD, REVERT_TO_COMMIT
	}

	void statusChanged(NewVersionedRepository repository, VersionedRepositoryStatus newStatus);

	/** The future completes with whether the operation succeeded. */
	void versioningOperationWasStarted(NewVersionedRepository repository, VersioningOperation operation,
			CompletableFuture<Boolean> future);
}
