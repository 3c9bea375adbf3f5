package com.solrevex.extension.remote.repository.versioned;

import com.solrevex.repository.versioned.StatusListener;
import com.solrevex.repository.versioned.VersionedRepositoryStatus;
import com.solrevex.tools.LogService;
import com.solrevex.tools.SecurityTools;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation for the {@link VersionedRepositoryStatus}.
 */
public class VersionedRepositoryGitStatus implements VersionedRepositoryStatus {

	private VersionedRepositoryAdapter versionedRepoAdapter;
	/**
	 * Defaults are an empty branch, zero counters and true for the remote, tracking and encryption
	 * flags, so a fresh status counts as up to date.
	 */
	private String currentBranch = "";
	private int numberOfCommitsBehind = 0;
	private int numberOfCommitsAhead = 0;
	private int numberOfLocalChanges = 0;
	private boolean initialized = false;
	private boolean connected = false;
	private boolean remoteOriginExists = true;
	private boolean remoteTrackingBranchExists = true;
	private boolean encryptionContextKnown = true;
	/**
	 * Copy-on-write lets listeners register or unregister while notifier threads iterate the list.
	 */
	private final List<StatusListener> listeners = new CopyOnWriteArrayList<>();
	private final boolean lfsEnabled;

	/**
	 * Create a new git status, initially all counters will be zero.
	 *
	 * @param versionedRepoAdapter
	 * 		the repository that has this git status
	 * @param lfsEnabled
	 * 		if {@code true} the status is for a Large File Storage repository
	 */
	VersionedRepositoryGitStatus(VersionedRepositoryAdapter versionedRepoAdapter, boolean lfsEnabled) {
		this.versionedRepoAdapter = versionedRepoAdapter;
		this.lfsEnabled = lfsEnabled;
	}

	public String getCurrentBranch() {
		return currentBranch;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isRemoteOriginExisting() {
		return remoteOriginExists;
	}

	@Override
	public boolean isRemoteTrackingBranchExisting() {
		return remoteTrackingBranchExists;
	}

	@Override
	public boolean isEncryptionContextKnown() {
		return encryptionContextKnown;
	}

	public boolean isUpToDate() {
		// Connection and remote origin are not considered. Example: 0 behind, 0 ahead and 2 local
		// changes gives false, as does a missing tracking branch.
		return numberOfCommitsBehind == 0 && numberOfLocalChanges == 0 && numberOfCommitsAhead == 0 && remoteTrackingBranchExists;
	}

	@Override
	public int getNumberOfCommitsBehind() {
		return numberOfCommitsBehind;
	}

	@Override
	public int getNumberOfCommitsAhead() {
		return numberOfCommitsAhead;
	}

	@Override
	public int getNumberOfLocalChanges() {
		return numberOfLocalChanges;
	}

	@Override
	public void addStatusListener(StatusListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null!");
		}
		this.listeners.add(listener);
	}

	@Override
	public void removeStatusListener(StatusListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null!");
		}
		this.listeners.remove(listener);
	}

	@Override
	public boolean isLfsEnabled() {
		return lfsEnabled;
	}

	/**
	 * Updates the git status for the current branch.
	 *
	 * @param currentBranch
	 * 		the branch name, {@code null} is treated as empty
	 */
	public void setCurrentBranch(String currentBranch) {
		// Null and surrounding whitespace are normalized before comparing, so " main" after "main"
		// fires no event.
		currentBranch = StringUtils.stripToEmpty(currentBranch);
		if (!Objects.equals(this.currentBranch, currentBranch)) {
			this.currentBranch = currentBranch;
			fireGitStatusChanged();
		}
	}

	/**
	 * Updates the number of commits the remote is ahead of the local repository by updating how many commits the local repository is behind
	 * 
	 * @param numberOfCommitsBehind
	 * 		non-negative int
	 */
	public void setNumberOfCommitsBehind(int numberOfCommitsBehind) {
		// Negative values are rejected before any state changes. Like all setters here, this fires
		// an event only on an actual change.
		if (numberOfCommitsBehind < 0) {
			throw new IllegalArgumentException("numberOfCommitsBehind cannot be < 0!");
		}
		if (this.numberOfCommitsBehind != numberOfCommitsBehind) {
			this.numberOfCommitsBehind = numberOfCommitsBehind;
			fireGitStatusChanged();
		}
	}

	/**
	 * Updates the number of commits the local repository is ahead of the remote.
	 *
	 * @param numberOfCommitsAhead
	 * 		non-negative int
	 */
	public void setNumberOfCommitsAhead(int numberOfCommitsAhead) {
		if (numberOfCommitsAhead < 0) {
			throw new IllegalArgumentException("numberOfCommitsAhead cannot be < 0!");
		}
		if (this.numberOfCommitsAhead != numberOfCommitsAhead) {
			this.numberOfCommitsAhead = numberOfCommitsAhead;
			fireGitStatusChanged();
		}
	}

	/**
	 * Updates the number of changes made to the local repository.
	 *
	 * @param numberOfLocalChanges
	 * 		non-negative int
	 */
	public void setNumberOfLocalChanges(int numberOfLocalChanges) {
		if (numberOfLocalChanges < 0) {
			throw new IllegalArgumentException("numberOfLocalChanges cannot be < 0!");
		}
		if (this.numberOfLocalChanges != numberOfLocalChanges) {
			this.numberOfLocalChanges = numberOfLocalChanges;
			fireGitStatusChanged();
		}
	}

	/**
	 * Set if the remote origin exists.
	 *
	 * @param remoteOriginExists
	 * 		true, if origin is present
	 */
	public void setRemoteOriginExists(boolean remoteOriginExists) {
		if (this.remoteOriginExists != remoteOriginExists) {
			this.remoteOriginExists = remoteOriginExists;
			fireGitStatusChanged();
		}
	}

	/**
	 * Set if the remote tracking branch exists.
	 *
	 * @param remoteTrackingBranchExists
	 * 		true, if tracking branch is present
	 */
	public void setRemoteTrackingBranchExists(boolean remoteTrackingBranchExists) {
		if (this.remoteTrackingBranchExists != remoteTrackingBranchExists) {
			this.remoteTrackingBranchExists = remoteTrackingBranchExists;
			fireGitStatusChanged();
		}
	}

	/**
	 * Updates the connection status of this versioned repository. A connected status also marks it as initialized.
	 *
	 * @param connected
	 * 		{@code true} if the status should be connected
	 */
	public void setConnected(boolean connected) {
		// Initialized is set even if already connected, and setting false never clears it.
		if (connected) {
			initialized = true;
		}
		if (this.connected != connected) {
			this.connected = connected;
			fireGitStatusChanged();
		}
	}

	/**
	 * Sets the flag if the encryption context is known.
	 *
	 * @param encryptionContextKnown
	 * 		{@code true} if the context is set
	 */
	public void setEncryptionContextKnown(boolean encryptionContextKnown) {
		if (this.encryptionContextKnown != encryptionContextKnown) {
			this.encryptionContextKnown = encryptionContextKnown;
			fireGitStatusChanged();
		}
	}

	public void versioningOperationStarted(StatusListener.VersioningOperation operation, CompletableFuture<Boolean> future) {
		if (operation == null) {
			throw new IllegalArgumentException("operation must not be null!");
		}
		if (future == null) {
			throw new IllegalArgumentException("future must not be null!");
		}
		// The permission check runs after the argument checks. Listeners are notified only if it
		// passes.
		SecurityTools.requireInternalPermission();
		fireGitOperationStarted(operation, future);
	}

	void destroy() {
		// Notifier threads read the adapter field when they run, so a thread started before
		// destroy may pass null to listeners.
		listeners.clear();
		versionedRepoAdapter = null;
	}

	/**
	 * Notifies state listeners that the status of the repository has changed.
	 */
	private void fireGitStatusChanged() {
		// Each change starts its own thread, so delivery is asynchronous and order across changes
		// is not guaranteed. The status is read when the thread runs. A throwing listener stops
		// the rest of that dispatch, and the error is only logged.
		new Thread(null, () -> {
			try {
				listeners.forEach(l -> l.statusChanged(versionedRepoAdapter, this));
			} catch (Throwable t) {
				LogService.getRoot().log(Level.WARNING, "Versioned repository status listener failed: " + t.getMessage(), t);
			}
		}, "VersionedRepoStatusDistributor").start();
	}

	/**
	 * Informs the listeners about an operation that changes the git status.
	 *
	 * @param operation
	 * 		operation type that was started
	 * @param future
	 * 		used to notify about the end of the operation
	 */
	private void fireGitOperationStarted(StatusListener.VersioningOperation operation, CompletableFuture<Boolean> future) {
		// As with status events, this runs on a new thread, and a throwing listener stops the
		// remaining listeners for this operation.
		new Thread(null, () -> {
			try {
				listeners.forEach(l -> l.versioningOperationWasStarted(versionedRepoAdapter, operation, future));
			} catch (Throwable t) {
				LogService.getRoot().log(Level.WARNING, "Versioned repository operation listener failed: " + t.getMessage(), t);
			}
		}, "VersionedRepoPushStatusDistributor").start();
	}
}
