/*
 * Presents a parsed RevCommit as a GitCommit, reading the hash, full message and identities from
 * it on each call instead of copying them up front. Author and committer become anonymous GitUser
 * views over the commit's PersonIdent.
 */
package com.solrevex.git.jgit;

import com.solrevex.git.GitCommit;
import com.solrevex.git.GitUser;

import java.time.ZonedDateTime;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * {@link GitCommit} that reads its values from a {@link RevCommit} only when asked.
 */
class LazyJGitCommit implements GitCommit {

	private final RevCommit commit;

	LazyJGitCommit(RevCommit commit) {
		this.commit = commit;
	}

	@Override
	public String getCommitHash() {
		return commit.getName();
	}

	@Override
	public String getCommitMessage() {
		return commit.getFullMessage();
	}

	@Override
	public GitUser getAuthor() {
		return toUser(commit.getAuthorIdent());
	}

	@Override
	public GitUser getCommitter() {
		return toUser(commit.getCommitterIdent());
	}

	private static GitUser toUser(PersonIdent ident) {
		return new GitUser() {
			@Override
			public String getName() {
				return ident.getName();
			}

			@Override
			public String getEmail() {
				return ident.getEmailAddress();
			}

			@Override
			public ZonedDateTime getTime() {
				// Pairs the identity's instant with the time zone recorded for that person, so the
				// result carries the offset the commit was made in, not the local machine's.
				return ZonedDateTime.ofInstant(ident.getWhen().toInstant(), ident.getTimeZone().toZoneId());
			}
		};
	}
}
