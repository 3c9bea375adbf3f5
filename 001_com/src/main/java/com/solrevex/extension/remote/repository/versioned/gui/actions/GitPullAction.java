/*
 * Pulls remote changes into a versioned repository on a background ProgressThread and reports the
 * outcome through the returned CompletableFuture. gitPull checks the encryption context and
 * authentication on the calling thread. The thread then fetches and pulls, looping until pull or
 * mergePull returns no conflicts. When local changes block the pull, forceCommit stages
 * everything, asks for a commit message and commits. When the merge itself conflicts, the user
 * picks a solution per path and the resulting merge commit is pushed. The shared committed flag
 * lets a later cancellation still complete the future with true once a local commit exists.
 */
package com.solrevex.extension.remote.repository.versioned.gui.actions;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.gui.VersionedRepositoryGuiUtils;
import com.solrevex.git.GitCommit;
import com.solrevex.git.MergeConflict;
import com.solrevex.git.MergeSolution;
import com.solrevex.git.exceptions.GitCheckoutConflictException;
import com.solrevex.git.exceptions.GitCommitRequiredException;
import com.solrevex.git.exceptions.GitException;
import com.solrevex.git.exceptions.GitNoHeadException;
import com.solrevex.git.exceptions.GitRemoteBranchMissingException;
import com.solrevex.git.exceptions.GitTransportException;
import com.solrevex.git.exceptions.InvalidRemoteUrlException;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.MessageDialog;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.versioned.StatusListener;
import com.solrevex.tools.LogService;
import com.solrevex.versioning.repository.Versioning;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Action to pull changes to the versioned repository.
 */
public class GitPullAction extends AbstractRepositoryAction<VersionedRepositoryAdapter> {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor calling super.
	 *
	 * @param tree the related {@link RepositoryTree}
	 */
	public GitPullAction(final RepositoryTree tree) {
		super(tree, VersionedRepositoryAdapter.class, false, "versioning.pull");
	}

	@Override
	public void actionPerformed(final VersionedRepositoryAdapter versionedRepo) {
		gitPull(versionedRepo);
	}

	/**
	 * Create a Git pull process based on the provided versioned repository.
	 * Asynchronously pull changes from the remote repository.
	 *
	 * @param versionedRepo The versioned repository instance.
	 * @return successful A completable future deciding whether pulling was successful.
	 */
	public static CompletableFuture<Boolean> gitPull(final VersionedRepositoryAdapter versionedRepo) {
		// The null check throws on the caller's thread before any future exists, so no status
		// listener is told about a pull.
		if (versionedRepo == null) {
			throw new IllegalArgumentException("versionedRepo must not be null!");
		}
		CompletableFuture<Boolean> future = new CompletableFuture<>();

		// An unknown encryption context cancels before the operation is registered with the
		// status, so listeners never see this pull start.
		if(!versionedRepo.getStatus().isEncryptionContextKnown()) {
			SwingTools.showVerySimpleErrorMessage("versioning.encryption_unknown");
			future.cancel(true);
			return future;
		}

		// The operation is registered before authentication, so the cancel on a failed
		// authentication is observed through the same future.
		versionedRepo.getStatus().versioningOperationStarted(StatusListener.VersioningOperation.PULL, future);

		// if fails => not connected
		if (!VersionedRepositoryGuiUtils.INSTANCE.askForAuthenticationIfNecessaryAndSet(versionedRepo)) {
			future.cancel(true);
			return future;
		}

		// The id is both the thread's own ID and its dependency, which ties it to other progress
		// threads that use the same per-repository ID.
		String id = "versioning.pull_" + versionedRepo.getName();

		// An AtomicBoolean is used because the anonymous thread class can only capture effectively
		// final variables. It records that at least one forced local commit succeeded.
		AtomicBoolean committed = new AtomicBoolean(false);

		ProgressThread pullThread = new ProgressThread("versioning.pull", false, versionedRepo.getName()) {
			@Override
			public void run() {
				try {
					boolean conflictSolved = false;
					Versioning versioning = versionedRepo.versioning();
					// This stays null if reading the log fails, so the comparison after the pull
					// can never match and the pull is reported as bringing changes.
					String commitHashBefore = null;
					try {
						GitCommit commitNow = versioning.log()
								.findFirst()
								.orElseThrow(() -> new GitNoHeadException("Git log empty"));
						commitHashBefore = commitNow.getCommitHash();
					} catch (GitException e) {
						LogService.getRoot().log(Level.WARNING, "Failed to get commit hash before pull.", e);
					}
					MergeConflict conflicts;
					// This stays 0 unless the checkout-conflict retry ran. A plain successful pull
					// therefore logs duration=0.
					long duration = 0;
					try {
						versioning.fetch();
						conflicts = versioning.pull();
					} catch (GitCheckoutConflictException gcce) {
						// checkout conflict needs to be resolved with a commit first
						if (!forceCommit(versioning, versionedRepo, future)) {
							// forceCommit has already cancelled the future or completed it
							// exceptionally, so nothing more is reported here.
							return;
						}
						committed.set(true);
						long start = System.currentTimeMillis();
						versioning.fetch();  // user might have taken a while to commit, so fetch again
						conflicts = versioning.pull();
						duration = System.currentTimeMillis() - start; // actually measure the successful call only
					} catch (InvalidRemoteUrlException e) {
						SwingTools.showVerySimpleErrorMessage("versioning.pull_remote_missing");
						future.completeExceptionally(e);
						return;
					} catch (GitRemoteBranchMissingException gg) {
						SwingTools.showVerySimpleErrorMessage("versioning.pull_remote_branch_missing");
						future.completeExceptionally(gg);
						return;
					} catch (GitTransportException gt) {
						if (gt.getMessage().endsWith("authentication not supported")) {
							SwingTools.showVerySimpleErrorMessage("versioning.authentication_error");
							// An unsupported-authentication transport error also marks the
							// repository as disconnected, unlike other network errors.
							versionedRepo.getStatus().setConnected(false);
						} else {
							SwingTools.showVerySimpleErrorMessage("versioning.pull_network_error");
						}
						future.completeExceptionally(gt);
						return;
					} catch (Exception e) {
						SwingTools.showSimpleErrorMessage("versioning.pull_failed", e);
						LogService.getRoot().log(Level.SEVERE, e.getMessage(), e);
						future.completeExceptionally(e);
						return;
					}
					// Each pass either finishes when no conflicts remain, commits a dirty
					// workspace and pulls again, or applies the user's merge solutions and calls
					// mergePull. It repeats until the result is null.
					while (true) {
						if (conflicts == null) {
							// conflictSolved is set only after a mergePull, so reaching null here
							// means a local merge commit exists that still has to be pushed.
							if (conflictSolved) {
								// solved conflict by merge commit, push now
								versioning.push();
								// After the push, the local branch has no unpushed commits left.
								versionedRepo.getStatus().setNumberOfCommitsAhead(0);
								SwingTools.showMessageDialog("versioning.pull_conflict_resolution_success");
								future.complete(true);
							} else {
								// If the log cannot be read after the pull, the placeholder
								// differs from any real hash. For example, "after" compared with
								// "3f2a…" reports success rather than no changes.
								String commitHashAfter = "after";
								try {
									GitCommit commitAfter = versioning.log().findFirst().orElse(null);
									if (commitAfter != null) {
										commitHashAfter = commitAfter.getCommitHash();
									}
								} catch (GitException e) {
									LogService.getRoot().log(Level.WARNING, "Failed to get commit hash after pull.", e);
								}
								// Equal hashes before and after mean the pull moved nothing, so
								// the future completes with false.
								if (commitHashAfter.equals(commitHashBefore)) {
									future.complete(false);
									SwingTools.showMessageDialog("versioning.pull_no_changes");
								} else {
									future.complete(true);
									SwingTools.showMessageDialog("versioning.pull_success");
								}
							}

							// no conflict
							versionedRepo.getStatus().setNumberOfCommitsBehind(0);
							VersionedRepositoryUtils.INSTANCE.logUsageStats(versionedRepo, "pull", "duration=" + duration);
							return;
						}
						// checkout failed, need to resolve local conflict by committing changes first
						if (!versioning.status().isClean()) {
							// Uncommitted local changes must be committed before conflicts can be
							// resolved. After the commit, continue re-evaluates the fresh pull
							// result.
							if (!forceCommit(versioning, versionedRepo, future)) {
								// commit has not been done
								if (committed.get()) { // commits successfully done
									future.complete(true);
								}
								return;
							}
							committed.set(true);
							versioning.fetch();
							conflicts = versioning.pull();
							continue;
						}

						// get commit history for advanced conflict screen
						List<GitCommit> commitsSince = new ArrayList<>();
						try {
							// The raw Collection cast adapts the stream's element type to
							// GitCommit. A failure leaves the list empty, and the conflict dialog
							// is still shown without history.
							commitsSince.addAll((Collection) versioning.trackingBranchLog().collect(Collectors.toList()));
						} catch (GitException ex) {
							LogService.getRoot().log(Level.WARNING, "Failed to get commit history during pull.", ex);
						}
						// ask user for solution
						CompletableFuture<Map<Path, MergeSolution>> conflictResolution =
								VersionedRepositoryGuiUtils.INSTANCE.askUserForMergeConflictResolution(versionedRepo,
										conflicts, commitsSince);
						// This blocks the background thread until the user answers. Failures of
						// the dialog future surface as ExecutionException and are handled below.
						Map<Path, MergeSolution> mergeSolution = conflictResolution.get();
						// A null map means the user cancelled. A forced commit made earlier still
						// counts as a successful pull.
						if (mergeSolution == null) {  // cancelled
							if (committed.get()) {
								future.complete(true);
							} else {
								future.cancel(true);
							}
							return;
						}
						// set solution and repeat until no merge commit is necessary anymore
						for (Map.Entry<Path, MergeSolution> solution : mergeSolution.entrySet()) {
							// Each conflicting path receives the user's chosen MergeSolution on
							// the conflict object that mergePull consumes.
							conflicts.setMergeResult(solution.getKey(), solution.getValue());
						}
						try {
							// Fetching again picks up remote commits that arrived while the user
							// was deciding.
							versioning.fetch();
							conflicts.setCommitMessage(String.format("Merged Snapshot '%s' into '%s'",
									conflicts.getTheirCommitId(), conflicts.getOurCommitId()));
							conflicts = versioning.mergePull(conflicts);
						} catch (GitCommitRequiredException e) {
							// mergePull can demand a commit of local changes first. After forcing
							// one, it is retried once with the same conflict object.
							if (!forceCommit(versioning, versionedRepo, future)) {
								if (committed.get()) {
									future.complete(true);
								}
								return;
							}
							committed.set(true);
							versioning.fetch();
							conflicts = versioning.mergePull(conflicts);
						}
						// The next null result is then treated as a finished merge that needs
						// pushing.
						conflictSolved = true;
					}

				} catch (GitException ex) {
					SwingTools.showSimpleErrorMessage("versioning.pull_failed", ex);
					LogService.getRoot().log(Level.SEVERE, ex.getMessage(), ex);
					future.completeExceptionally(ex);
				} catch (InterruptedException e) {
					// An interrupted thread cancels the progress display and restores its
					// interrupt flag after failing the future.
					cancel();
					future.completeExceptionally(e);
					Thread.currentThread().interrupt();
				} catch (ExecutionException e) {
					future.completeExceptionally(e);
					// Only the dialog futures' get calls throw ExecutionException, so the
					// underlying cause is what gets logged.
					LogService.getRoot().log(Level.SEVERE,"Failed to get commit message unexpectedly", e.getCause());
				} catch (Exception e) {
					SwingTools.showSimpleErrorMessage("versioning.pull_failed", e);
					LogService.getRoot().log(Level.SEVERE, e.getMessage(), e);
					future.completeExceptionally(e);
				}
			}

			@Override
			public String getID() {
				return id;
			}
		};
		pullThread.addDependency(id);
		pullThread.setIndeterminate(true);
		pullThread.start();

		return future;
	}

	/**
	 * Returns true only after a successful commit. On false, the future has already been cancelled
	 * or completed exceptionally. The order is: refuse on read-only, show a blocking notice, stage
	 * everything, ask for a message, commit.
	 */
	private static boolean forceCommit(Versioning versioning, VersionedRepositoryAdapter versionedRepo,
										  CompletableFuture<Boolean> future) throws GitException, InterruptedException,
			ExecutionException {
		if (versionedRepo.isReadOnly()) {
			SwingTools.showVerySimpleErrorMessage("versioning.merge_read_only_discard_instead");
			future.cancel(true);
			return false;
		}
		// invokeAndWait keeps the background thread waiting until the user closes the notice on
		// the Swing thread.
		SwingTools.invokeAndWait(() -> new MessageDialog(ApplicationFrame.getApplicationFrame(),
				"versioning.conflict_resolution_commit_necessary", null, (Object[]) null).setVisible(true));
		// Staging comes before the message prompt so that getChangedFilesForIndex lists every
		// changed file.
		versioning.addAll();
		CompletableFuture<String> commitFuture =
				VersionedRepositoryGuiUtils.INSTANCE.askUserForCommitMessage(versionedRepo,
						versioning.getChangedFilesForIndex());

		String commitMessage = commitFuture.get();
		if (commitMessage == null) {
			try {
				// A null message means the user cancelled. Unstaging undoes addAll, and a failure
				// here is only logged.
				versioning.resetAll();
			} catch (GitException e) {
				LogService.getRoot().log(Level.WARNING, "Failed to unstage files, may display wrong changes count in UI.", e);
			}
			future.cancel(true);
			return false;
		}

		try {
			versioning.commit(commitMessage);
			versionedRepo.getStatus().setNumberOfLocalChanges(0);
			// The ahead count is set to 1, not incremented, regardless of any earlier value.
			versionedRepo.getStatus().setNumberOfCommitsAhead(1);
			return true;
		} catch (GitException ex) {
			SwingTools.showSimpleErrorMessage("versioning.conflict_resolution_commit_failed", ex);
			LogService.getRoot().log(Level.SEVERE, ex.getMessage(), ex);
			future.completeExceptionally(ex);
		}
		return false;
	}

}
