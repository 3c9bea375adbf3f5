package com.solrevex.git.exceptions;

import java.util.Objects;

/**
 * Exception indicating that the remote branch with the given name does not exist (anymore).
 *
 */
public class GitRemoteBranchMissingException extends GitException {

	private final String remoteBranch;

	/** Constructor that takes the missing remote branch reference */
	public GitRemoteBranchMissingException(final String remoteBranch) {
		super("Branch " + remoteBranch + " does not exist anymore");
		// A null name throws NullPointerException; otherwise the message reads, e.g., "Branch
		// refs/remotes/origin/abc does not exist anymore".
		this.remoteBranch = Objects.requireNonNull(remoteBranch);
	}

	/**
	 * Returns the full reference to the remote branch that could not be found, e.g. {@code refs/remotes/origin/abc}.
	 *
	 * @return the branch that is missing
	 */
	public String getRemoteBranch() {
		return remoteBranch;
	}

}
