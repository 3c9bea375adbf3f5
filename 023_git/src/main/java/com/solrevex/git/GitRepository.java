package com.solrevex.git;

import com.solrevex.git.exceptions.GitException;
import com.solrevex.git.exceptions.GitIOException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * A local git repository with a work tree and one remote. Paths may be absolute or relative to the work tree but
 * must lie inside it; the work tree itself (or ".") stands for all files. Built by {@code GitBuilder}.
 */
public interface GitRepository extends AutoCloseable {

	/** @return the absolute, normalized work tree */
	Path getPath();

	/** @return the absolute path of the given file in the work tree */
	Path getFile(Path path) throws GitException;

	/** Deletes the files from the work tree and the index. */
	GitRepository deleteFiles(Iterable<Path> filePaths) throws GitException;

	/** @return the size of the file in the work tree */
	long getFileSize(Path path) throws IOException, GitException;

	/** @return the content of the file in the work tree, or null if it is missing or a folder */
	InputStream peek(Path path) throws GitIOException;

	/** Stages the files; with LFS on, files over the size threshold are tracked as LFS files. */
	GitRepository add(Iterable<Path> filePaths) throws GitException;

	/** Removes the files from the index and keeps them in the work tree. */
	GitRepository remove(Iterable<Path> filePaths) throws GitException;

	/** Unstages the files. */
	GitRepository reset(Iterable<Path> filePaths) throws GitException;

	/** @return the new commit, or null if nothing is staged */
	GitCommit commit(String commitMessage) throws GitException;

	/** Fetches and fast-forwards; @return null on success, else the conflicts to resolve */
	MergeConflict pull() throws GitException;

	/** Rebases the local commits onto the remote ones with the given solutions; @return null or open conflicts */
	MergeConflict pull(MergeConflict resolvedConflicts) throws GitException;

	/** Merges the remote commits with the given solutions into a merge commit; @return null or open conflicts */
	MergeConflict mergePull(MergeConflict resolvedConflicts) throws GitException;

	/** Pushes the current branch. */
	GitRepository push() throws GitException;

	/** @return how far the current branch and its remote tracking branch differ */
	TrackingStatus branchTrackingStatus() throws GitException;

	/** Deletes untracked files and folders. */
	GitRepository clean() throws GitException;

	/** Restores the files in the work tree from the index. */
	GitRepository checkout(Iterable<Path> paths) throws GitException;

	/** @return the full name of the current branch, or null if HEAD is detached */
	String branchName() throws GitException;

	/** @return the short name of the current branch */
	String shortBranchName() throws GitException;

	/** @return the full name of the remote tracking branch */
	String remoteTrackingBranchName() throws GitException;

	/** @return the new id of the remote tracking branch, or null if nothing new arrived */
	String fetch() throws GitException;

	/** @return the status of work tree and index */
	GitStatus status() throws GitException;

	/** @return the commits reachable from HEAD, newest first */
	Stream<GitCommit> log() throws GitException;

	/** @return the remote commits not yet in HEAD, newest first */
	Stream<GitCommit> trackingBranchLog() throws GitException;

	/** Checks out a branch or commit. */
	GitRepository checkout(String target) throws GitException;

	/** @return the revisions of the file, newest first, following renames */
	Stream<FileRevision> followFile(Path path) throws GitException;

	/** @return the file or folder as it was at the commit (LFS content included) */
	TempFile getFile(Path path, String commit) throws GitException;

	/** Restores the work tree to the given commit without moving HEAD. */
	GitRepository revertTo(String commitHash) throws GitException;

	/** Writes the diff of the path (null for all) between two commits to the stream. */
	void calculateDiffString(OutputStream outputStream, Path path, String commitBefore, String commitAfter) throws GitException;

	/** @return the files changed between two commits */
	FileChanges getChangedFiles(String fromHash, String toHash) throws GitException;

	/** @return the files staged in the index compared to HEAD */
	FileChanges getChangedFilesForIndex() throws GitException;

	/** Resets index and work tree to the ref. */
	GitRepository resetHard(String ref) throws GitException;

	@Override
	void close();

	/** Uses user name and password for remote operations. */
	void setCredentials(GitCredentials credentials);

	/** Uses user name and password for remote operations. */
	void setCredentials(String username, char[] password);

	/** Uses the bearer token (with its "Bearer " prefix) for remote and LFS operations. */
	void setJwtToken(Supplier<String> jwtToken);
}
