/*
 * Stand-in for the absent host program: the git versioning of a file-based repository, a thin layer
 * over the git library (023_git).
 */
package com.solrevex.versioning.repository;

import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.solrevex.git.FileChanges;
import com.solrevex.git.FileRevision;
import com.solrevex.git.GitCommit;
import com.solrevex.git.GitRepository;
import com.solrevex.git.GitStatus;
import com.solrevex.git.MergeConflict;
import com.solrevex.git.TempFile;
import com.solrevex.git.TrackingStatus;
import com.solrevex.git.exceptions.GitException;

public class Versioning implements AutoCloseable {

	private final GitRepository git;

	public Versioning(GitRepository git) {
		this.git = git;
	}

	/** The work tree. */
	public Path getPath() {
		return git.getPath();
	}

	public GitStatus status() throws GitException {
		return git.status();
	}

	public String fetch() throws GitException {
		return git.fetch();
	}

	/** Fetches, then tells how far the branch is ahead of and behind its remote. */
	public TrackingStatus fetchAndGetBranchTrackingStatus() throws GitException {
		git.fetch();
		return git.branchTrackingStatus();
	}

	public Stream<GitCommit> log() throws GitException {
		return git.log();
	}

	public Stream<GitCommit> trackingBranchLog() throws GitException {
		return git.trackingBranchLog();
	}

	/** Pulls; the conflicts if the pull cannot fast-forward, else null. */
	public MergeConflict pull() throws GitException {
		return git.pull();
	}

	public MergeConflict mergePull(MergeConflict resolvedConflicts) throws GitException {
		return git.mergePull(resolvedConflicts);
	}

	public void push() throws GitException {
		git.push();
	}

	/** Stages every change of the work tree (new, changed and deleted files). */
	public void addAll() throws GitException {
		GitStatus status = git.status();
		List<Path> changed = new ArrayList<>(status.getUntracked());
		changed.addAll(status.getModified());
		git.add(changed);
		if (!status.getMissing().isEmpty()) {
			git.remove(status.getMissing());
		}
	}

	/** Unstages every staged change. */
	public void resetAll() throws GitException {
		git.reset(Collections.singletonList(Paths.get(".")));
	}

	/** Drops every change of the work tree and index, and untracked files. */
	public void resetHardAndClean() throws GitException {
		git.resetHard("HEAD");
		git.clean();
	}

	public GitCommit commit(String message) throws GitException {
		return git.commit(message);
	}

	public FileChanges getChangedFilesForIndex() throws GitException {
		return git.getChangedFilesForIndex();
	}

	/** The files the commit changed against its parent. */
	public FileChanges getChangedFiles(String commitHash) throws GitException {
		return git.getChangedFiles(commitHash + "^", commitHash);
	}

	public TempFile getFile(Path path, String commitHash) throws GitException {
		return git.getFile(path, commitHash);
	}

	public Stream<FileRevision> followFile(Path path) throws GitException {
		return git.followFile(path);
	}

	public void revertTo(String commitHash) throws GitException {
		git.revertTo(commitHash);
	}

	public String shortBranchName() throws GitException {
		return git.shortBranchName();
	}

	public void calculateDiffString(OutputStream out, Path path, String commitBefore, String commitAfter) throws GitException {
		git.calculateDiffString(out, path, commitBefore, commitAfter);
	}

	@Override
	public void close() {
		git.close();
	}
}
