package com.solrevex.extension.remote.repository.versioned.gui.actions;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.git.exceptions.GitRefNotFoundException;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.AbstractRepositoryAction;
import com.solrevex.repository.versioned.StatusListener;
import com.solrevex.tools.LogService;
import com.solrevex.versioning.repository.Versioning;

import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Action to revert all changes to the versioned repository up to a certain commit.
 */
public class GitRevertToCommitAction extends AbstractRepositoryAction<VersionedRepositoryAdapter> {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor calling super.
	 *
	 * @param tree the related {@link RepositoryTree}
	 */
	public GitRevertToCommitAction(final RepositoryTree tree) {
		super(tree, VersionedRepositoryAdapter.class, true, "versioning.restore");
	}

	@Override
	public void actionPerformed(final VersionedRepositoryAdapter versionedRepo) {
		final String hash = SwingTools.showInputDialog("versioning.restore_input_hash", "" );
		if (hash == null) {
			return;
		}

		gitRevertToCommit(versionedRepo, hash);
	}

	/**
	 * Asynchronously reverts to the version provided by the commit hash.
	 * Refuses to revert if the repository is not clean and asks the user for confirmation before reverting.
	 *
	 * @param versionedRepo The versioned repository instance.
	 * @param commitHash A hash of a commit in the versioned repositories Git Log.
	 * @return successful A completable future deciding whether reverting to the commit was successful.
	 */
	public static CompletableFuture<Boolean> gitRevertToCommit(final VersionedRepositoryAdapter versionedRepo,
															   final String commitHash) {
		if (versionedRepo == null) {
			throw new IllegalArgumentException("versionedRepo must not be null!");
		}
		if (commitHash == null) {
			throw new IllegalArgumentException("commitHash must not be null!");
		}
		CompletableFuture<Boolean> future = new CompletableFuture<>();

		// Checked before the operation is registered with the status, so the cancelled future is
		// only returned to the caller.
		if(!versionedRepo.getStatus().isEncryptionContextKnown()) {
			SwingTools.showVerySimpleErrorMessage("versioning.encryption_unknown");
			future.cancel(true);
			return future;
		}

		versionedRepo.getStatus().versioningOperationStarted(StatusListener.VersioningOperation.REVERT_TO_COMMIT, future);

		String id = "versioning.restore_" + versionedRepo.getName();

		ProgressThread revertToThread = new ProgressThread("versioning.restore", false, versionedRepo.getName()) {
			@Override
			public void run() {
				try {
					Versioning versioning = versionedRepo.versioning();

					// refuse to revert if the repository is not clean
					if (!versioning.status().isClean()) {
						SwingTools.showVerySimpleErrorMessage("versioning.restore_cannot_dirty_workspace");
						// A dirty workspace completes with false, which sets a refusal apart from
						// a user cancel (cancelled future).
						future.complete(false);
						return;
					}

					// ask for confirmation so that the user has a chance to call the right version
					int result = SwingTools.showConfirmDialog(ApplicationFrame.getApplicationFrame(), "versioning.restore_confirm", JOptionPane.YES_NO_OPTION);
					// Any answer other than Yes, including closing the dialog, cancels.
					if (result != JOptionPane.YES_OPTION) {
						future.cancel(true);
						return;
					}

					versioning.revertTo(commitHash);
					// Callers waiting on the future are released before the success message is
					// shown.
					future.complete(true);
					SwingTools.showMessageDialog("versioning.restore_success");
					VersionedRepositoryUtils.INSTANCE.logUsageStats(versionedRepo, "revert_to_commit");
					// The working tree changed on disk, so the repository is reloaded.
					versionedRepo.refresh();

				} catch (GitRefNotFoundException e) {
					SwingTools.showVerySimpleErrorMessage("versioning.restore_failed_unknown_commit", commitHash);
					future.completeExceptionally(e);

				} catch (Exception e) {
					SwingTools.showSimpleErrorMessage("versioning.restore_failed", e);
					LogService.getRoot().log(Level.SEVERE, e.getMessage(), e);
					future.completeExceptionally(e);
				}
			}

			@Override
			public String getID() {
				return id;
			}
		};
		revertToThread.addDependency(id);
		revertToThread.setIndeterminate(true);
		revertToThread.start();

		return future;
	}
}
