package com.solrevex.git;

import java.nio.file.Path;
import java.util.List;

/**
 * Conflicts of a pull that the caller resolves per path before handing this object back to
 * {@link GitRepository#pull(MergeConflict)} or {@link GitRepository#mergePull(MergeConflict)}.
 */
public interface MergeConflict {

	/** @return the conflicting paths, relative to the work tree */
	List<Path> getConflicts();

	/** @return the local commit the conflicts were found for */
	String getOurCommitId();

	/** @return the remote commit the conflicts were found for */
	String getTheirCommitId();

	/**
	 * @param path a conflicting path
	 * @return the solution chosen for it, or null
	 */
	MergeSolution getMergeResult(Path path);

	/**
	 * @param path     a conflicting path
	 * @param solution the solution for it
	 */
	void setMergeResult(Path path, MergeSolution solution);

	/** @return the message of the merge commit, or null for the default one */
	String getCommitMessage();

	/** @param commitMessage the message of the merge commit */
	void setCommitMessage(String commitMessage);

	/** @return true while a conflicting path has no solution */
	boolean hasUnresolvedConflicts();

	/**
	 * @param secret the secret of the repository that asks
	 * @return true if this object was issued by that repository
	 */
	boolean verifySecret(Object secret);
}
