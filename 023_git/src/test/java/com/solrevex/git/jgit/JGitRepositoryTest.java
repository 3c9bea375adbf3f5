/*
 * Exercises the GitRepository implementation end to end against a bare repository in a temporary
 * folder, reached through a file URL. Before each test, createRemote seeds the remote with one
 * commit through a throwaway clone. Tests then clone one or two working copies under distinct user
 * names, change files, and check history, status, conflicts and errors through the public API. Now
 * and then they open the remote or a clone with JGit directly to alter or inspect it.
 */
package com.solrevex.git.jgit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.git.FileChanges;
import com.solrevex.git.FileRevision;
import com.solrevex.git.GitCommit;
import com.solrevex.git.GitRepository;
import com.solrevex.git.MergeConflict;
import com.solrevex.git.MergeSolution;
import com.solrevex.git.TempFile;
import com.solrevex.git.exceptions.GitNoMessageException;
import com.solrevex.git.exceptions.GitPullRequiredException;
import com.solrevex.git.exceptions.GitRemoteBranchMissingException;
import com.solrevex.git.exceptions.GitRepositoryNotFoundException;
import com.solrevex.git.exceptions.GitWrongRepositoryStateException;
import com.solrevex.git.exceptions.InvalidRemoteUrlException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library's jobs against a bare repository on this machine as the remote.
 */
class JGitRepositoryTest {

	/**
	 * Injected fresh for each test, so every test has its own remote and clones.
	 */
	@TempDir
	Path tmp;
	String url;
	/**
	 * Hash of the seed commit, the root of every history here. It also serves as the revert target
	 * and as the start of the production branch.
	 */
	String initial;

	/** A bare remote holding a.txt and dir/b.txt. */
	@BeforeEach
	void createRemote() throws Exception {
		Git.init().setBare(true).setDirectory(tmp.resolve("remote.git").toFile()).call().close();
		url = tmp.resolve("remote.git").toUri().toString();
		// The seed clone is closed before any test clone opens. Its folder stays in tmp, which the
		// peek test reaches through "../seed/a.txt".
		try (GitRepository seed = cloneAs("seed")) {
			write(seed, "a.txt", "a\n");
			write(seed, "dir/b.txt", "b\n");
			// Adding the work-tree root stages both files, so they go into one commit.
			initial = seed.add(seed.getPath()).commit("initial").getCommitHash();
			seed.push();
		}
	}

	GitRepository cloneAs(String name) throws Exception {
		// Each clone uses its name as folder, user name and email local part. UTC makes commit
		// times independent of the machine.
		return GitBuilder.clone(url).setDirectory(tmp.resolve(name)).setUser(name, name + "@localhost", TimeZone.getTimeZone("UTC")).build();
	}

	static void write(GitRepository repo, String path, String content) throws IOException {
		// Creates the parent folders first, so nested paths such as "dir/b.txt" can be written
		// into a fresh clone.
		Files.createDirectories(repo.getPath().resolve(path).getParent());
		Files.write(repo.getPath().resolve(path), content.getBytes(StandardCharsets.UTF_8));
	}

	static String read(GitRepository repo, String path) throws IOException {
		return new String(Files.readAllBytes(repo.getPath().resolve(path)), StandardCharsets.UTF_8);
	}

	/**
	 * Writes the file, stages only that path, commits it and returns the new hash.
	 */
	static String commit(GitRepository repo, String path, String content, String message) throws Exception {
		write(repo, path, content);
		return repo.add(Paths.get(path)).commit(message).getCommitHash();
	}

	static String read(TempFile file) throws IOException {
		try (InputStream in = file.openInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void cloneOpenAddRemoveCommitPushFetch() throws Exception {
		// listBranches queries the remote without a clone; after the seed push only master exists.
		assertEquals(List.of("master"), GitBuilder.remote(url).listBranches());
		try (GitRepository a = cloneAs("a"); GitRepository b = cloneAs("b")) {
			// With nothing staged, commit returns null instead of making an empty commit.
			assertNull(a.commit("nothing staged"));
			write(a, "c.txt", "c");
			// A message of only whitespace is refused. c.txt is staged by then, so the reset
			// unstages it, and it ends up untracked for the check at the end.
			assertThrows(GitNoMessageException.class, () -> a.add(Paths.get("c.txt")).commit(" "));
			a.reset(Paths.get("c.txt"));
			// remove only stages the deletion and keeps a.txt on disk, as the next assertion
			// shows; deleteFiles then removes dir/b.txt from disk.
			a.remove(Paths.get("a.txt"));
			assertEquals(List.of(Paths.get("a.txt")), a.status().getRemoved());
			assertTrue(Files.exists(a.getPath().resolve("a.txt")));
			a.deleteFiles(List.of(Paths.get("dir/b.txt")));
			assertFalse(Files.exists(a.getPath().resolve("dir/b.txt")));
			// The stored message is trimmed of the surrounding spaces and line break.
			GitCommit removal = a.commit("  remove files \n");
			assertEquals("remove files", removal.getCommitMessage());
			assertEquals("a", removal.getAuthor().getName());
			a.push();

			// b's first fetch returns the new remote head. A second fetch returns null because
			// nothing is new. b is then one commit behind, and the tracking-branch log lists just
			// that commit.
			assertEquals(removal.getCommitHash(), b.fetch());
			assertNull(b.fetch());
			assertEquals(1, b.branchTrackingStatus().getBehind());
			assertEquals(List.of(removal.getCommitHash()), b.trackingBranchLog().map(GitCommit::getCommitHash).collect(Collectors.toList()));
		}
		// Reopening the folder with open reads the same history. a.txt (removed from the index but
		// kept on disk) and c.txt (unstaged) both show as untracked, sorted before comparing.
		try (GitRepository opened = GitBuilder.open(tmp.resolve("a")).build()) {
			assertEquals("remove files", opened.log().findFirst().get().getCommitMessage());
			assertEquals("master", opened.shortBranchName());
			assertEquals(List.of(Paths.get("a.txt"), Paths.get("c.txt")), opened.status().getUntracked().stream().sorted().collect(Collectors.toList()));
		}
	}

	@Test
	void cloneOfEmptyRemoteTracksItsBranch() throws Exception {
		// Replaces the seeded remote with an empty bare one, so the clone starts without commits
		// or branches.
		Git.init().setBare(true).setDirectory(tmp.resolve("empty.git").toFile()).call().close();
		url = tmp.resolve("empty.git").toUri().toString();
		try (GitRepository a = cloneAs("a")) {
			commit(a, "a.txt", "a\n", "first");
			a.push();
			// After the first push the clone tracks origin/master. Nothing is new on either side,
			// so fetch returns null, ahead is 0 and the tracking log is empty.
			assertEquals("refs/remotes/origin/master", a.remoteTrackingBranchName());
			assertNull(a.fetch());
			assertEquals(0, a.branchTrackingStatus().getAhead());
			assertEquals(0, a.trackingBranchLog().count());
		}
	}

	@Test
	void wholeTreeAtCommitAndPeekFromAnyDirectory() throws Exception {
		try (GitRepository a = cloneAs("a")) {
			write(a, "lib/c.txt", "c\n");
			write(a, "z.txt", "z\n");
			String commit = a.add(a.getPath()).commit("more").getCommitHash();
			// getFile on the work-tree root yields a folder TempFile. Its getFiles maps top-level
			// names to nested TempFiles, folders included, so lib/c.txt is reached in two steps.
			try (TempFile root = a.getFile(a.getPath(), commit)) {
				assertEquals(List.of("a.txt", "dir", "lib", "z.txt"), root.getFiles().keySet().stream().sorted().collect(Collectors.toList()));
				assertEquals("c\n", read(root.getFiles().get("lib").getFiles().get("c.txt")));
			}
			// the test runs outside the work tree
			try (InputStream in = a.peek(Paths.get("dir/b.txt"))) {
				assertEquals("b\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			// peek returns null for a folder. A path climbing out of the work tree with ".." is
			// rejected with IllegalArgumentException.
			assertNull(a.peek(Paths.get("dir")));
			assertThrows(IllegalArgumentException.class, () -> a.peek(Paths.get("../seed/a.txt")));
		}
	}

	@Test
	void pullFastForwardAndRebaseWithSolutions() throws Exception {
		try (GitRepository a = cloneAs("a"); GitRepository b = cloneAs("b")) {
			commit(a, "new.txt", "new\n", "new file");
			a.push();
			// A pull that needs no conflict handling returns null; here it brings a's new file
			// into b.
			assertNull(b.pull());
			assertEquals("new\n", read(b, "new.txt"));

			// a second branch on the remote, which ls-remote lists before master
			try (Git remote = Git.open(tmp.resolve("remote.git").toFile())) {
				// Creates a branch at the seed commit, so the remote has more than one branch when
				// b pulls.
				remote.branchCreate().setName("production").setStartPoint(initial).call();
			}
			MergeConflict conflict = diverge(a, b);
			// The conflicts come in the order dir/b.txt, then a.txt.
			assertEquals(List.of(Paths.get("dir/b.txt"), Paths.get("a.txt")), conflict.getConflicts());
			assertTrue(conflict.hasUnresolvedConflicts());
			// Pulling with an incomplete set of solutions hands back a conflict that still has
			// unresolved paths.
			assertTrue(b.pull(conflict).hasUnresolvedConflicts());
			// The absolute path inside b's work tree is normalized to a.txt. As the assertions
			// below show, this solution leaves b's own content in a.txt and writes a's content to
			// "a.txt" + ".theirs" + "" = a.txt.theirs.
			conflict.setMergeResult(b.getPath().resolve("a.txt"), new MergeSolution(true, (name, suffix) -> name + ".theirs" + suffix));
			conflict.setMergeResult(Paths.get("dir/b.txt"), MergeSolution.solveUsingTheirs());
			// With every path solved the pull completes. The log is linear, b's commit on top of
			// a's, so b's work was rebased.
			assertNull(b.pull(conflict));

			assertEquals("B\n", read(b, "a.txt"));
			assertEquals("A\n", read(b, "a.txt.theirs"));
			assertEquals("A\n", read(b, "dir/b.txt"));
			List<String> log = b.log().map(GitCommit::getCommitMessage).collect(Collectors.toList());
			assertEquals(List.of("b", "a", "new file", "initial"), log);
			assertEquals(0, b.branchTrackingStatus().getBehind());
		}
	}

	@Test
	void mergePullWithSolutions() throws Exception {
		try (GitRepository a = cloneAs("a"); GitRepository b = cloneAs("b")) {
			MergeConflict conflict = diverge(a, b);
			conflict.setMergeResult(Paths.get("a.txt"), MergeSolution.solveUsingOurs());
			conflict.setMergeResult(Paths.get("dir/b.txt"), new MergeSolution(false, (name, suffix) -> "mine" + suffix + "-" + name));
			// Takes the first candidate name, mine-b.txt (empty suffix), so the copy of b's
			// version lands in mine1-b.txt with suffix "1".
			write(b, "dir/mine-b.txt", "taken\n");
			conflict.setCommitMessage("merged");
			assertNull(b.mergePull(conflict));

			assertEquals("B\n", read(b, "a.txt"));
			assertEquals("A\n", read(b, "dir/b.txt"));
			assertEquals("B\n", read(b, "dir/mine1-b.txt"));
			// Reaches the underlying JGit Git object through the package-private get to read the
			// newest commit itself.
			RevCommit merge = ((AbstractJGitRepository) b).get().log().call().iterator().next();
			assertEquals("merged", merge.getFullMessage());
			// Two parents mark a real merge commit. b is then 2 ahead: its own commit and the
			// merge.
			assertEquals(2, merge.getParentCount());
			assertEquals(2, b.branchTrackingStatus().getAhead());
			b.push();
		}
	}

	@Test
	void pullWhereOneSideDeletesTheAttributesFile() throws Exception {
		try (GitRepository a = cloneAs("a"); GitRepository b = cloneAs("b")) {
			// The attributes file exists on both sides before they diverge.
			commit(a, ".gitattributes", "*.bin -text\n", "attributes");
			a.push();
			assertNull(b.pull());
			a.remove(Paths.get(".gitattributes"));
			a.commit("no attributes");
			a.push();
			commit(b, ".gitattributes", "*.dat -text\n", "other attributes");
			b.fetch();

			// a deleted .gitattributes while b changed it, which yields a single conflict. Taking
			// their side applies the deletion and removes the file from b's work tree.
			MergeConflict conflict = b.pull();
			assertEquals(List.of(Paths.get(".gitattributes")), conflict.getConflicts());
			conflict.setMergeResult(Paths.get(".gitattributes"), MergeSolution.solveUsingTheirs());
			assertNull(b.pull(conflict));
			assertFalse(Files.exists(b.getPath().resolve(".gitattributes")));
		}
	}

	/** Both change a.txt and dir/b.txt; a pushes first, b's pull then returns the conflicts. */
	private MergeConflict diverge(GitRepository a, GitRepository b) throws Exception {
		// Both repositories commit on the same base, a writing "A\n" and b writing "B\n" into both
		// files.
		for (GitRepository repo : List.of(a, b)) {
			String side = repo == a ? "A\n" : "B\n";
			write(repo, "a.txt", side);
			write(repo, "dir/b.txt", side);
			repo.add(repo.getPath()).commit(repo == a ? "a" : "b");
		}
		a.push();
		b.fetch();
		return b.pull();
	}

	@Test
	void inspectHistoryAndRestore() throws Exception {
		try (GitRepository a = cloneAs("a")) {
			write(a, "junk/u.txt", "u");
			assertEquals(List.of(Paths.get("junk/u.txt")), a.status().getUntracked());
			// clean deletes the untracked file, so status is clean again.
			a.clean();
			assertTrue(a.status().isClean());

			String changed = commit(a, "a.txt", "changed\n", "change");
			// A move on disk, followed by adding the new path and removing the old one, shows in
			// the index changes as a rename whose old path is a.txt.
			Files.move(a.getPath().resolve("a.txt"), a.getPath().resolve("dir/renamed.txt"));
			a.add(Paths.get("dir/renamed.txt")).remove(Paths.get("a.txt"));
			FileChanges index = a.getChangedFilesForIndex();
			assertEquals(Paths.get("a.txt"), index.getRenamed().get(0).getOldPath());
			String renamed = a.commit("rename").getCommitHash();
			// Two local commits, change and rename, are not pushed yet.
			assertEquals(2, a.branchTrackingStatus().getAhead());
			assertEquals("rename", a.log().findFirst().get().getCommitMessage());

			// followFile walks back across the rename, newest first. The path switches to a.txt
			// for the older commits, with change types RENAME, MODIFY and ADD.
			List<FileRevision> revisions = a.followFile(Paths.get("dir/renamed.txt")).collect(Collectors.toList());
			assertEquals(Arrays.asList(renamed, changed, initial), revisions.stream().map(r -> r.getCommit().getCommitHash()).collect(Collectors.toList()));
			assertEquals(Arrays.asList(Paths.get("dir/renamed.txt"), Paths.get("a.txt"), Paths.get("a.txt")),
					revisions.stream().map(FileRevision::getPath).collect(Collectors.toList()));
			assertEquals(Arrays.asList(ChangeType.RENAME, ChangeType.MODIFY, ChangeType.ADD),
					revisions.stream().map(r -> ((JGitFileRevision) r).getChangeType()).collect(Collectors.toList()));

			try (TempFile file = a.getFile(Paths.get("a.txt"), changed); TempFile folder = a.getFile(Paths.get("dir"), renamed)) {
				assertEquals("changed\n", read(file));
				assertEquals("b\n", read(folder.getFiles().get("b.txt")));
				assertEquals("changed\n", read(folder.getFiles().get("renamed.txt")));
			}
			// a.txt does not exist at the rename commit, so getFile returns a file whose exists is
			// false instead of throwing.
			assertFalse(a.getFile(Paths.get("a.txt"), renamed).exists());

			ByteArrayOutputStream diff = new ByteArrayOutputStream();
			a.calculateDiffString(diff, Paths.get("a.txt"), initial, changed);
			// The unified diff for a.txt replaces the line "a" with "changed".
			assertTrue(diff.toString(StandardCharsets.UTF_8).contains("-a\n+changed\n"));
			assertEquals(List.of(Paths.get("a.txt")), a.getChangedFiles(initial, changed).getModified());
			assertEquals(Paths.get("dir/renamed.txt"), a.getChangedFiles(changed, renamed).getRenamed().get(0).getNewPath());

			write(a, "dirty.txt", "d");
			// revertTo refuses while an untracked file is present.
			assertThrows(GitWrongRepositoryStateException.class, () -> a.revertTo(initial));
			a.clean().revertTo(initial);
			assertEquals("a\n", read(a, "a.txt"));
			assertFalse(Files.exists(a.getPath().resolve("dir/renamed.txt")));
			// The newest commit is still renamed, so revertTo restored the seed's files without
			// moving the history.
			assertEquals(renamed, a.log().findFirst().get().getCommitHash());
			// resetHard back to renamed leaves a clean tree, and a.txt is gone again.
			a.resetHard(renamed);
			assertTrue(a.status().isClean());
			assertFalse(Files.exists(a.getPath().resolve("a.txt")));
		}
	}

	@Test
	void rejectedPushMissingBranchAndBadUrl() throws Exception {
		try (GitRepository a = cloneAs("a"); GitRepository b = cloneAs("b")) {
			commit(a, "a.txt", "a2\n", "a");
			a.push();
			commit(b, "a.txt", "b2\n", "b");
			// b's commit is not based on the one a pushed, so the push is rejected with
			// GitPullRequiredException.
			assertThrows(GitPullRequiredException.class, b::push);

			try (Git remote = Git.open(tmp.resolve("remote.git").toFile())) {
				// Force-deletes master on the remote. The branch b tracks no longer exists, so
				// fetch and pull fail and name refs/remotes/origin/master.
				RefUpdate delete = remote.getRepository().updateRef("refs/heads/master");
				delete.setForceUpdate(true);
				assertEquals(RefUpdate.Result.FORCED, delete.delete());
			}
			assertEquals("refs/remotes/origin/master", assertThrows(GitRemoteBranchMissingException.class, b::fetch).getRemoteBranch());
			assertThrows(GitRemoteBranchMissingException.class, b::pull);
		}
		String badUrl = tmp.resolve("missing.git").toUri().toString();
		// URL of a folder that was never created.
		assertThrows(InvalidRemoteUrlException.class, () -> GitBuilder.clone(badUrl).setDirectory(tmp.resolve("c")).build());
		assertThrows(InvalidRemoteUrlException.class, () -> GitBuilder.remote(badUrl).listBranches());
		Files.createDirectories(tmp.resolve("plain"));
		// A plain folder that holds no repository.
		assertThrows(GitRepositoryNotFoundException.class, () -> GitBuilder.open(tmp.resolve("plain")).build());
	}
}
