/*
 * Holds the conflicts of one merge and the caller's chosen solution for each path until the
 * repository applies them. The conflict paths are copied into an unmodifiable list. Solutions go
 * into a map keyed by the normalized form of whatever path the caller passes, so an absolute and a
 * relative path to the same file meet one entry. A conflict counts as resolved once its path maps
 * to a non-null solution. verifySecret lets the repository check that the object is one it
 * created.
 */
package com.solrevex.git.jgit;

import com.solrevex.git.MergeConflict;
import com.solrevex.git.MergeSolution;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Conflicts found by a repository, marked with that repository's secret; the solutions are kept by the
 * repository-relative path.
 */
class ResolvableMergeConflict implements MergeConflict {

	private final String ourCommitId;
	private final String theirCommitId;
	private final List<Path> conflicts;
	private final Object secret;
	private final UnaryOperator<Path> normalize;
	private final Map<Path, MergeSolution> solutions = new HashMap<>();
	private String commitMessage;

	/**
	 * @param normalize turns a caller's path into the repository-relative form of the conflicts
	 */
	ResolvableMergeConflict(String ourCommitId, String theirCommitId, List<Path> conflicts, Object secret, UnaryOperator<Path> normalize) {
		this.ourCommitId = ourCommitId;
		this.theirCommitId = theirCommitId;
		this.conflicts = Collections.unmodifiableList(new ArrayList<>(conflicts));
		this.secret = secret;
		this.normalize = normalize;
	}

	@Override
	public List<Path> getConflicts() {
		return conflicts;
	}

	@Override
	public String getOurCommitId() {
		return ourCommitId;
	}

	@Override
	public String getTheirCommitId() {
		return theirCommitId;
	}

	@Override
	public MergeSolution getMergeResult(Path path) {
		// Normalizing before the lookup keeps keys in the repository-relative form, the same form
		// hasUnresolvedConflicts uses when it looks up the stored conflict paths directly.
		return solutions.get(normalize.apply(path));
	}

	@Override
	public void setMergeResult(Path path, MergeSolution solution) {
		solutions.put(normalize.apply(path), solution);
	}

	@Override
	public String getCommitMessage() {
		return commitMessage;
	}

	@Override
	public void setCommitMessage(String commitMessage) {
		this.commitMessage = commitMessage;
	}

	@Override
	public boolean hasUnresolvedConflicts() {
		// Each stored conflict path is looked up as it is, without normalize. A path set to a null
		// solution therefore still counts as unresolved.
		return conflicts.stream().anyMatch(path -> solutions.get(path) == null);
	}

	@Override
	public boolean verifySecret(Object secret) {
		// Compares by reference, not equals: only the very object passed to the constructor
		// matches.
		return this.secret == secret;
	}
}
