package com.solrevex.git.jgit;

import com.solrevex.git.FileRevision;
import com.solrevex.git.GitCommit;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * A revision of a followed file: the commit, the file's path in it and how the commit changed it.
 */
class JGitFileRevision implements FileRevision {

	private final RevCommit commit;
	private final String path;
	private final DiffEntry.ChangeType changeType;

	JGitFileRevision(RevCommit commit, String path, DiffEntry.ChangeType changeType) {
		this.commit = commit;
		this.path = path;
		this.changeType = changeType;
	}

	@Override
	public GitCommit getCommit() {
		return new LazyJGitCommit(commit);
	}

	@Override
	public Path getPath() {
		return Paths.get(path);
	}

	DiffEntry.ChangeType getChangeType() {
		return changeType;
	}
}
