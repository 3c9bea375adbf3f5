package com.solrevex.extension.remote.repository.versioned.gui;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.git.FileChanges;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.ValidationUtilV2;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A confirmation dialog for discarding changes on the current project. The user can view all the file changes and
 * whether this dialog was confirmed.
 *
 */
public class GitDiscardDialog extends ButtonDialog {

	/**
	 * The minimum height of the changes list
	 */
	private static final int MIN_HEIGHT_CHANGES = 50;

	/**
	 * The maximum height of the changes list
	 */
	private static final int MAX_HEIGHT_CHANGES = 180;

	/**
	 * The preferred width of the changes list
	 */
	private static final int WIDTH_CHANGES = 600;

	/**
	 * Completed with wasConfirmed() when the dialog is disposed, so it resolves to false unless
	 * the discard button was used.
	 */
	private CompletableFuture<Boolean> discardFuture;

	/**
	 * Creates a new discard dialog
	 *
	 * @param owner
	 * 		the parent window
	 * @param modalityType
	 * 		the modality type of the dialog
	 * @param versionedRepo
	 *      where the file changes are based on
	 * @param fileChanges
	 * 		the local file changes
	 * @param discardFuture
	 * 		the future to complete with the result, a new one is created if {@code null}
	 */
	public GitDiscardDialog(Window owner, Dialog.ModalityType modalityType, VersionedRepositoryAdapter versionedRepo,
							FileChanges fileChanges, CompletableFuture<Boolean> discardFuture) {
		// Owner and modality type must not be null. The dialog key is the same one used by the
		// discard action below.
		super(ValidationUtilV2.requireNonNull(owner, "owner"), "versioning.reset_hard", ValidationUtilV2.requireNonNull(modalityType, "modalityType"));
		if (fileChanges == null) {
			throw new IllegalArgumentException("fileChanges must not be null!");
		}

		// A future passed in by the caller is reused, so the caller can wait on it before the
		// dialog exists. Otherwise a fresh one is created.
		this.discardFuture = discardFuture != null ? discardFuture : new CompletableFuture<>();

		// create change overview

		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(15, 50, 10, 50);

		JLabel changeLabel = new JLabel(VersionedRepositoryGuiUtils.INSTANCE.createChangesText(ValidationUtilV2.requireNonNull(fileChanges,
				"fileChanges")));
		mainPanel.add(changeLabel, gbc);

		gbc.gridy++;
		gbc.gridwidth = 3;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 50, 5, 50);

		JPanel changedFilesPanel = VersionedRepositoryGuiUtils.INSTANCE.createChangedFilesPanel(ValidationUtilV2.requireNonNull(versionedRepo, "versionedRepo"),
				fileChanges);
		JScrollPane scrollPane = new ExtendedJScrollPane(changedFilesPanel);
		scrollPane.setBorder(null);
		// Height follows the panel but is clamped to 50..180. A 30 px panel gets 50, a 120 px
		// panel gets 120, and a 400 px panel gets 180 and scrolls.
		scrollPane.setPreferredSize(new Dimension(WIDTH_CHANGES,
				Math.max(MIN_HEIGHT_CHANGES, Math.min(changedFilesPanel.getPreferredSize().height, MAX_HEIGHT_CHANGES))));
		mainPanel.add(scrollPane, gbc);

		// padding at bottom
		gbc.gridy++;
		// The empty label shares the leftover vertical space, keeping the content at the top.
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		mainPanel.add(new JLabel(), gbc);

		// buttons
		ResourceAction resetHardAction = new ResourceAction("versioning.reset_hard") {
			@Override
			protected void loggedActionPerformed(ActionEvent e) {
				// The flag must be set before ok() disposes the dialog, because dispose() reads it
				// to complete the future.
				setConfirmed(true);
				ok();
			}
		};
		layoutDefault(mainPanel, new AbstractButton[]{new JButton(resetHardAction), makeCancelButton()});
		setResizable(false);
	}

	@Override
	public void dispose() {
		// A CompletableFuture completes only once, so repeated dispose() calls keep the first
		// result.
		super.dispose();
		// complete the future with the dialog result
		discardFuture.complete(wasConfirmed());
	}

	/**
	 * The future that will be completed when this dialogs is disposed completely.
	 *
	 * @return the discard result
	 */
	public CompletableFuture<Boolean> getDiscardResult() {
		return discardFuture;
	}

}
