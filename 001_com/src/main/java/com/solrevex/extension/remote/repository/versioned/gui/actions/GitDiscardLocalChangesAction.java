/*
 * Discards all local changes of a versioned repository with a hard reset plus clean, running on a
 * ProgressThread and returning a future. The future resolves to true after the reset, is cancelled
 * if the user declines, and completes exceptionally on errors. All changes are staged first so the
 * index diff lists them. If there are any, a modeless GitDiscardDialog is shown on the event
 * thread while the worker blocks on the dialog's answer. After the reset, the repository is
 * refreshed, and the open process is reloaded if it belongs to this repository.
 */
package com.solrevex.extension.remote.repository.versioned.gui.actions;

import com.solrevex.Process;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.gui.GitDiscardDialog;
import com.solrevex.git.FileChanges;
import com.solrevex.git.exceptions.GitException;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.versioned.StatusListener;
import com.solrevex.tools.LogService;
import com.solrevex.versioning.repository.Versioning;

import java.awt.Dialog;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

/**
 * Action to discard local changes by performing git reset hard.
 */
public class GitDiscardLocalChangesAction extends AbstractRepositoryAction<VersionedRepositoryAdapter> {

    private static final long serialVersionUID = 1L;

    public GitDiscardLocalChangesAction(RepositoryTree tree) {
        super(tree, VersionedRepositoryAdapter.class, false, "versioning.reset_hard");
    }

    @Override
    public void actionPerformed(VersionedRepositoryAdapter versionedRepo) {
        gitResetHard(versionedRepo);
    }

    /**
     * Throws IllegalArgumentException for null. Unlike commit and push, there are no encryption,
     * read-only or authentication checks, and the future is registered with the status at once.
     */
    public static CompletableFuture<Boolean> gitResetHard(VersionedRepositoryAdapter versionedRepo) {
        if (versionedRepo == null) {
            throw new IllegalArgumentException("versionedRepo must not be null!");
        }

        // Wrap the result in a CompletableFuture
        CompletableFuture<Boolean> future = new CompletableFuture<>();

        versionedRepo.getStatus().versioningOperationStarted(StatusListener.VersioningOperation.RESET_HARD, future);

        String id = "versioning.reset_hard_" + versionedRepo.getName();  // action ID
        ProgressThread revertToThread = new ProgressThread("versioning.reset_hard", false,
                versionedRepo.getName()) {

            @Override
            public void run() {
                try {
                    Versioning versioning = versionedRepo.versioning();

                    // Step 1: Add all changes
                    versioning.addAll();

                    // Step 2: Check if there are changes to discard
                    FileChanges changedFilesForWorkingCopy = versioning.getChangedFilesForIndex();
                    // Remembered so the success message below can say whether anything was
                    // actually discarded.
                    boolean cleaningFiles = !changedFilesForWorkingCopy.isClean();

                    // Step 3: If there are changes, prompt the user with the discard dialog
                    if (cleaningFiles) {
                        // Only the dialog receives discardFuture, so the get below waits until the
                        // dialog completes it; a false answer leads to unstaging and cancellation.
                        CompletableFuture<Boolean> discardFuture = new CompletableFuture<>();
                        SwingTools.invokeLater(() -> {
                            GitDiscardDialog discardDialog = new GitDiscardDialog(ApplicationFrame.getApplicationFrame(),
                                    Dialog.ModalityType.MODELESS, versionedRepo, changedFilesForWorkingCopy, discardFuture);
                            discardDialog.setVisible(true);
                        });

                        // Wait for user response to the discard dialog
                        if (!discardFuture.get()) {
                            // User canceled the discard operation; unstage files and cancel
                            versioning.resetAll();
                            // A declined discard ends here without a reset, message, refresh or
                            // process reload.
                            future.cancel(true);
                            return;
                        }
                    }

                    // Step 4: Perform the reset hard and clean after confirmation
                    versioning.resetHardAndClean();

                    // Step 5: Display success message and complete the future with true
                    future.complete(true);
                    // The future is already true before the message appears. With changes,
                    // invokeAndWait holds the worker until the dialog closes, so refresh and
                    // reload come after it. With no changes, invokeLater does not wait.
                    if (cleaningFiles) {
                        SwingTools.invokeAndWait(() -> SwingTools.showMessageDialog("versioning.reset_hard_success"));
                    } else {
                        SwingTools.invokeLater(() -> SwingTools.showMessageDialog("versioning.reset_hard_success_no_changes_discarded"));
                    }

                    VersionedRepositoryUtils.INSTANCE.logUsageStats(versionedRepo, "discard_local_changes");

                    // Step 6: Refresh the repository view
                    versionedRepo.refresh();

                    // Step 7: Update open process if necessary
                    updateOpenProcess();

                } catch (GitException e) {
                    SwingTools.showSimpleErrorMessage("versioning.reset_hard_failed", e);
                    LogService.getRoot().log(Level.SEVERE, e.getMessage(), e);
                    future.completeExceptionally(e);
                } catch (InterruptedException e) {
                    future.completeExceptionally(e);
                    cancel();
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    // Reached when discardFuture completes exceptionally; the cause is logged and
                    // the outer future fails with the wrapper.
                    LogService.getRoot().log(Level.SEVERE, "Failed to get commit message unexpectedly", e.getCause());
                    future.completeExceptionally(e);
                } catch (Exception e) {
                    SwingTools.showSimpleErrorMessage("versioning.reset_hard_failed", e);
                    LogService.getRoot().log(Level.SEVERE, e.getMessage(), e);
                    future.completeExceptionally(e);
                }
            }

            /**
             * Updates the currently opened process if it belongs to the repository being reset.
             * Reloads the process to reflect the new state of the repository after the reset.
             */
            private void updateOpenProcess() {
                // Empty when the main frame has no process; otherwise the process is matched to
                // this repository by name equality.
                Optional<Process> openProcess = Optional.of(SolreVexGUI.getMainFrame())
                        .map(MainFrame::getProcess);

                if(
                        openProcess
                                .map(Process::getRepositoryLocation)
                                .map(RepositoryLocation::getRepositoryName)
                                .filter(name -> name.equals(versionedRepo.getName()))
                                .isPresent()) {
                    try {
                        // Reload the process from the repository
                        Process newProcess = openProcess.get().getProcessLocation().load(null);
                        SwingTools.invokeLater(() -> SolreVexGUI.getMainFrame().setOpenedProcess(newProcess));
                    } catch (Exception e) {
                        // Stop the current process and reset the process in the main frame
                        SolreVexGUI.getMainFrame().stopProcess();
                        SolreVexGUI.getMainFrame().setProcess(new Process(), true);
                        SolreVexGUI.getMainFrame().SAVE_ACTION.setEnabled(true);
                    }
                }
            }

            @Override
            public String getID() {
                return id;
            }
        };
        // As in commit and push, the thread's own ID is also passed to addDependency before it
        // starts.
        revertToThread.addDependency(id);
        revertToThread.setIndeterminate(true);
        revertToThread.start();
        return future;
    }

}
