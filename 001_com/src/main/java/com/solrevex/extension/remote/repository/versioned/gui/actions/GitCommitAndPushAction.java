/*
 * Commits and pushes a versioned repository's working copy. It returns a CompletableFuture that
 * resolves to true after a successful push, or to false when there is nothing to push, the
 * repository is read-only, or the user must pull first. The future is cancelled when the user
 * backs out and completes exceptionally on Git or other errors. Quick checks against the cached
 * repository status run on the calling thread. Fetch, staging, the commit-message prompt, commit
 * and push run on a ProgressThread whose ID is derived from the repository name. The future is
 * handed to the repository status only after the encryption check passes.
 */
package com.solrevex.extension.remote.repository.versioned.gui.actions;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryGitStatus;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.gui.VersionedRepositoryGuiUtils;
import com.solrevex.git.FileChanges;
import com.solrevex.git.TrackingStatus;
import com.solrevex.git.exceptions.GitException;
import com.solrevex.git.exceptions.GitRemoteBranchMissingException;
import com.solrevex.git.exceptions.GitTransportException;
import com.solrevex.git.exceptions.InvalidRemoteUrlException;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ConfirmDialog;
import com.solrevex.gui.tools.dialogs.MessageDialog;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.versioned.StatusListener;
import com.solrevex.tools.LogService;
import com.solrevex.versioning.repository.Versioning;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

/**
 * Repository-tree action whose handler discards the returned future; other callers can use the
 * static gitCommitAndPush directly to observe the outcome.
 */
public class GitCommitAndPushAction extends AbstractRepositoryAction<VersionedRepositoryAdapter> {

    private static final long serialVersionUID = 1L;

    public GitCommitAndPushAction(RepositoryTree tree) {
        super(tree, VersionedRepositoryAdapter.class, true, "versioning.commit_and_push");
    }

    @Override
    public void actionPerformed(VersionedRepositoryAdapter versionedRepo) {
        gitCommitAndPush(versionedRepo);
    }

    /**
     * Throws IllegalArgumentException for a null repository; every later exit settles the same
     * returned future, either directly or from the background thread.
     */
    public static CompletableFuture<Boolean> gitCommitAndPush(VersionedRepositoryAdapter versionedRepo) {
        if (versionedRepo == null) {
            throw new IllegalArgumentException("versionedRepo must not be null!");
        }

        // Wrap the result in a CompletableFuture
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        // This exit cancels the future before versioningOperationStarted is called, so the status
        // is not told about this attempt.
        if (!versionedRepo.getStatus().isEncryptionContextKnown()) {
            SwingTools.showVerySimpleErrorMessage("versioning.encryption_unknown");
            future.cancel(true);
            return future;
        }

        versionedRepo.getStatus().versioningOperationStarted(StatusListener.VersioningOperation.PUSH, future);


        if (versionedRepo.isReadOnly()) {
            SwingTools.showVerySimpleErrorMessage("versioning.commit_and_push_read_only");
            future.complete(false);  // Return false if repository is read-only
            return future;
        }

        // A refused or failed authentication prompt cancels rather than completing with false, so
        // callers can tell a user abort apart from a "nothing done" result.
        if (!VersionedRepositoryGuiUtils.INSTANCE.askForAuthenticationIfNecessaryAndSet(versionedRepo)) {
            future.cancel(true);
            return future;
        }

        VersionedRepositoryGitStatus knownRepoStatus = versionedRepo.getStatus();
        Versioning versioning = versionedRepo.versioning();

        // If reading the status fails, this stays false, so the no-changes shortcut below is
        // skipped and the flow goes on to the background work.
        boolean isCleanWorkingCopy = false;

        try {
            isCleanWorkingCopy = versioning.status().isClean();
        } catch (GitException ex) {
            SwingTools.showSimpleErrorMessage("versioning.status_failed", ex);
            LogService.getRoot().log(Level.WARNING, ex.getMessage(), ex);
        }

        // All four conditions must hold to stop here; for example, a clean working copy that is 2
        // commits ahead still goes on so those commits get pushed.
        if (isCleanWorkingCopy && knownRepoStatus.isInitialized() && knownRepoStatus.getNumberOfCommitsAhead() == 0
                && knownRepoStatus.isRemoteTrackingBranchExisting()) {
            SwingTools.showMessageDialog("versioning.commit_and_push_no_changes");
            future.complete(false);  // There's nothing to push, so complete with false
            return future; // No changes to commit and push
        }

        // Uses the cached behind count; the result is false whichever button is chosen, because
        // any pull runs as a separate operation with its own future.
        if (knownRepoStatus.isRemoteTrackingBranchExisting() && knownRepoStatus.getNumberOfCommitsBehind() > 0) {
            if (SwingTools.showConfirmDialog("versioning.commit_and_push_remote_changes_pull_first",
                    ConfirmDialog.YES_NO_OPTION) == ConfirmDialog.YES_OPTION) {
                GitPullAction.gitPull(versionedRepo);
            }
            future.complete(false);  // Abort commit and push, so complete with false
            return future;
        }

        // The same string is returned by getID and passed to addDependency below.
        String id = "versioning.push_" + versionedRepo.getName();  // action ID
        ProgressThread pushThread = new ProgressThread("versioning.push", false, versionedRepo.getName()) {

            @Override
            public void run() {
                try {
                    // Checks again after a real fetch, since the cached counts used above may be
                    // stale.
                    TrackingStatus trackingStatus = versioning.fetchAndGetBranchTrackingStatus();
                    if (trackingStatus.getBehind() > 0) {
                        if (SwingTools.showConfirmDialog("versioning.commit_and_push_remote_changes_pull_first",
                                ConfirmDialog.YES_NO_OPTION) == ConfirmDialog.YES_OPTION) {
                            GitPullAction.gitPull(versionedRepo);
                        }
                        future.complete(false);  // Abort commit and push, so complete with false
                        return;
                    }
                } catch (GitRemoteBranchMissingException ex) {
                    // Only an explicit NO cancels; any other answer falls through to staging,
                    // commit and push with no tracking branch on the remote.
                    if (SwingTools.showConfirmDialog("versioning.push_missing_branch_to_remote",
                            ConfirmDialog.YES_NO_OPTION) == ConfirmDialog.NO_OPTION) {
                        future.cancel(true);
                        return;
                    }
                } catch (InvalidRemoteUrlException e) {
                    SwingTools.showVerySimpleErrorMessage("versioning.push_remote_missing");
                    future.completeExceptionally(e);
                    return;
                } catch (GitTransportException gt) {
                    // Authentication failures are recognised only by this message suffix; they
                    // also mark the repository status as disconnected.
                    if (gt.getMessage().endsWith("authentication not supported")) {
                        SwingTools.showVerySimpleErrorMessage("versioning.authentication_error");
                        versionedRepo.getStatus().setConnected(false);
                    } else {
                        SwingTools.showVerySimpleErrorMessage("versioning.pull_network_error");
                    }
                    future.completeExceptionally(gt);
                    return;
                } catch (Exception ex) {
                    SwingTools.showSimpleErrorMessage("versioning.commit_and_push_failed", ex);
                    LogService.getRoot().log(Level.SEVERE, ex.getMessage(), ex);
                    future.completeExceptionally(ex);
                    return;
                }

                CompletableFuture<String> commitMessage;
                try {
                    // Everything is staged first, so the index diff read next covers all
                    // working-copy changes shown in the commit dialog.
                    versioning.addAll();

                    FileChanges changedFilesForWorkingCopy = versioning.getChangedFilesForIndex();
                    if (!changedFilesForWorkingCopy.isClean()) {
                        commitMessage = VersionedRepositoryGuiUtils.INSTANCE.askUserForCommitMessage(versionedRepo, changedFilesForWorkingCopy);
                    } else {
                        // With nothing staged, the message future is pre-completed with "-" so the
                        // code below still runs commit and push, which pushes commits that are
                        // already ahead.
                        commitMessage = new CompletableFuture<>();
                        commitMessage.complete("-");
                        if (knownRepoStatus.isRemoteTrackingBranchExisting() && knownRepoStatus.getNumberOfCommitsAhead() > 0) {
                            SwingTools.invokeAndWait(() -> {
                                MessageDialog dialog = new MessageDialog(ApplicationFrame.getApplicationFrame(),
                                        "versioning.commit_and_push_local_branch_ahead", null, (Object[]) null);
                                dialog.setVisible(true);
                            });
                        }
                    }
                } catch (GitException ex) {
                    SwingTools.showSimpleErrorMessage("versioning.status_failed", ex);
                    LogService.getRoot().log(Level.WARNING, ex.getMessage(), ex);
                    future.completeExceptionally(ex);
                    return;
                }

                try {
                    // Blocks this worker until the user answers the commit dialog; a null message
                    // means the dialog was aborted.
                    String commitMsg = commitMessage.get();
                    if (commitMsg == null) {
                        try {
                            // if the commit was aborted, staged files should be reset
                            versioning.resetAll();
                        } catch (GitException e) {
                            LogService.getRoot().log(Level.WARNING, "Failed to unstage files, may display wrong changes count in UI.", e);
                        }
                        future.cancel(true);
                        return;
                    }
                    long start = System.currentTimeMillis();
                    versioning.commit(commitMsg);
                    versioning.push();
                    long duration = System.currentTimeMillis() - start;
                    // The cached status is updated directly to the pushed state instead of being
                    // read again from Git.
                    knownRepoStatus.setRemoteTrackingBranchExists(true);
                    knownRepoStatus.setNumberOfLocalChanges(0);
                    knownRepoStatus.setNumberOfCommitsAhead(0);
                    VersionedRepositoryUtils.INSTANCE.logUsageStats(versionedRepo, "commit_and_push", "duration="+duration);
                    SwingTools.showMessageDialog("versioning.commit_and_push_success");
                    future.complete(true);
                } catch (GitException ex) {
                    SwingTools.showSimpleErrorMessage("versioning.commit_and_push_failed", ex);
                    LogService.getRoot().log(Level.SEVERE, ex.getMessage(), ex);
                    future.completeExceptionally(ex);
                } catch (InterruptedException e) {
                    // On interrupt, the future fails, the progress thread is cancelled, and the
                    // interrupt flag is restored for the caller.
                    future.completeExceptionally(e);
                    cancel();
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    LogService.getRoot().log(Level.SEVERE, "Failed to get commit message unexpectedly", e.getCause());
                    future.completeExceptionally(e);
                } catch (Exception e) {
                    SwingTools.showSimpleErrorMessage("versioning.commit_and_push_failed", e);
                    LogService.getRoot().log(Level.SEVERE, e.getMessage(), e);
                    future.completeExceptionally(e);
                }
            }

            @Override
            public String getID() {
                return id;
            }
        };
        pushThread.addDependency(id);
        pushThread.setIndeterminate(true);
        pushThread.start();
        return future;
    }

}
