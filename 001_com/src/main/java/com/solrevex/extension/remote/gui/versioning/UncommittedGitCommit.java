/*
 * Supplies the commit data that CallbackAdapterVersioning wraps in an
 * UncommittedChangesHistoryEntry for local changes, with one shared user serving as both author
 * and committer.
 */
package com.solrevex.extension.remote.gui.versioning;

import com.solrevex.git.GitCommit;
import com.solrevex.git.GitUser;
import com.solrevex.tools.I18N;

import java.time.ZonedDateTime;

/**
 * A class that represents an fake uncommitted commit
 */
class UncommittedGitCommit implements GitCommit {

	// a me user
	GitUser gitUser = new GitUser() {
		@Override
		public String getName() {
			return I18N.getGUILabel("versioning.history.commit.user_me");
		}

		public String getEmail() {
			return "";
		}

		@Override
		public ZonedDateTime getTime() {
			// Evaluated on each call, so HistoryEntry.getDate reports the moment the entry is
			// serialized.
			return ZonedDateTime.now();
		}
	};

	@Override
	public String getCommitMessage() {
		return "uncommitted";
	}

	@Override
	public String getCommitHash() {
		return "";
	}

	@Override
	public GitUser getAuthor() {
		return gitUser;
	}

	public GitUser getCommitter() {
		return gitUser;
	}
}
