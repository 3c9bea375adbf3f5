/*
 * Stand-in for the absent host program: the git state of a versioned repository.
 */
package com.solrevex.repository.versioned;

public interface VersionedRepositoryStatus {

	boolean isInitialized();

	boolean isConnected();

	boolean isRemoteOriginExisting();

	boolean isRemoteTrackingBranchExisting();

	boolean isEncryptionContextKnown();

	int getNumberOfCommitsBehind();

	int getNumberOfCommitsAhead();

	int getNumberOfLocalChanges();

	boolean isLfsEnabled();

	void addStatusListener(StatusListener listener);

	void removeStatusListener(StatusListener listener);
}
