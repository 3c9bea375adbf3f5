package com.solrevex.git;

/**
 * A commit of a {@link GitRepository}.
 */
public interface GitCommit {

	/** @return the full object id of the commit */
	String getCommitHash();

	/** @return the full commit message */
	String getCommitMessage();

	/** @return the author of the commit */
	GitUser getAuthor();

	/** @return the committer of the commit */
	GitUser getCommitter();
}
