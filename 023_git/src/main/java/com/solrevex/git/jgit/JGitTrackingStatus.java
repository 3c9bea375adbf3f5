/*
 * Reports how many commits the local branch has that its remote-tracking branch lacks (ahead), and
 * how many it lacks (behind), read from a JGit BranchTrackingStatus computed elsewhere.
 */
package com.solrevex.git.jgit;

import com.solrevex.git.TrackingStatus;

import org.eclipse.jgit.lib.BranchTrackingStatus;

/**
 * {@link TrackingStatus} of a JGit {@link BranchTrackingStatus}.
 */
class JGitTrackingStatus implements TrackingStatus {

	private final BranchTrackingStatus status;

	JGitTrackingStatus(BranchTrackingStatus status) {
		this.status = status;
	}

	@Override
	public int getAhead() {
		return status.getAheadCount();
	}

	@Override
	public int getBehind() {
		return status.getBehindCount();
	}
}
