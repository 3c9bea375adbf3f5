/*
 * Adapts a JGit working-tree status to the library's GitStatus. The clean check passes straight
 * through, and each list getter turns that category's set of path strings into a list of Paths.
 * Every list getter converts anew on each call, so the returned lists are independent of each
 * other.
 */
package com.solrevex.git.jgit;

import com.solrevex.git.GitStatus;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Status;

/**
 * {@link GitStatus} of a JGit {@link Status}, with the paths as nio {@link Path}s.
 */
class JGitStatus implements GitStatus {

	private final Status status;

	JGitStatus(Status status) {
		this.status = status;
	}

	@Override
	public boolean isClean() {
		return status.isClean();
	}

	@Override
	public boolean isIndexClean() {
		// Index clean means nothing is staged: no added, changed or removed entries. Modified,
		// missing and untracked files in the work tree do not count, so a repository can be
		// index-clean without being clean.
		return status.getAdded().isEmpty() && status.getChanged().isEmpty() && status.getRemoved().isEmpty();
	}

	@Override
	public List<Path> getAdded() {
		return toPaths(status.getAdded());
	}

	@Override
	public List<Path> getChanged() {
		return toPaths(status.getChanged());
	}

	@Override
	public List<Path> getModified() {
		return toPaths(status.getModified());
	}

	@Override
	public List<Path> getRemoved() {
		return toPaths(status.getRemoved());
	}

	@Override
	public List<Path> getMissing() {
		return toPaths(status.getMissing());
	}

	@Override
	public List<Path> getUntracked() {
		return toPaths(status.getUntracked());
	}

	private static List<Path> toPaths(Set<String> paths) {
		// Paths.get parses each repository-relative string with the default file system, so
		// "dir/b.txt" becomes a relative path of two elements.
		return paths.stream().map(Paths::get).collect(Collectors.toList());
	}
}
