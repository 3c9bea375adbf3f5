package com.solrevex.extension.remote.gui.versioning;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrevex.extension.remote.gui.versioning.backend.HistoryEntry;
import com.solrevex.git.FileChanges;
import com.solrevex.git.GitCommit;

/**
 * Represents an uncommitted changes element to be displayed in the history panel.
 */
class UncommittedChangesHistoryEntry extends HistoryEntry {

	/**
	 * Creates a new uncommitted changes history entry. Be aware that the commit is fake and must <i>not</i> be applied
	 * to the git history.
	 *
	 * @param gitCommit
	 * 		the wrapped (fake) git commit
	 * @param changedFilesForIndex
	 * 		the files changes for this commit
	 */
	UncommittedChangesHistoryEntry(GitCommit gitCommit, FileChanges changedFilesForIndex) {
		// The commit passed in is a placeholder and has no entry in the git history.
		super(gitCommit, changedFilesForIndex);
	}

	/**
	 * Jackson names this boolean getter "uncommitted". It is always true, which lets the view tell
	 * this entry from real commits.
	 */
	@JsonProperty
	public boolean isUncommitted() {
		return true;
	}
}
