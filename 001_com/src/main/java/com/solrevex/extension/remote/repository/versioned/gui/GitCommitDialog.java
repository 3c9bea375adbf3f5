/*
 * Shows a dialog where the user types a commit message, above a summary of the changes and a
 * scrollable list of the changed files, and confirms with the push button or Control/Meta plus
 * Enter. The message is handed back only through a CompletableFuture. pushAction stores a
 * non-blank text and confirms through ok(), and dispose completes the future with whatever was
 * stored. Any dispose before a valid push therefore completes it with null. Callers either pass in
 * their own future or read the one returned by getCommitMessage.
 */
package com.solrevex.extension.remote.repository.versioned.gui;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.git.FileChanges;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.I18N;
import com.solrevex.tools.ValidationUtilV2;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang.StringUtils;

/**
 * Dialog for entering a commit message.
 */
public class GitCommitDialog extends ButtonDialog {

	/**
	 * Pixel bounds for the changed-files scroll pane, whose width is fixed at 600 and whose height
	 * is the panel's preferred height clamped to this range; for example, 300 becomes 180 and 20
	 * becomes 50.
	 */
	private static final int MIN_HEIGHT_CHANGES = 50;
	private static final int MAX_HEIGHT_CHANGES = 180;
	private static final int WIDTH_CHANGES = 600;

	/**
	 * Stays null until pushAction accepts a non-blank message, so closing the dialog any other way
	 * completes the future with null.
	 */
	private String commitMessage;
	private CompletableFuture<String> commitFuture;


	/**
	 * Constructor
	 *
	 * @param owner
	 *            the dialog owner
	 * @param modalityType
	 *            the modality
	 * @param versionedRepo
	 *            the versioned repository
	 * @param fileChanges
	 * 		the file changes
	 */
	public GitCommitDialog(Window owner, Dialog.ModalityType modalityType, VersionedRepositoryAdapter versionedRepo,
	                       FileChanges fileChanges, CompletableFuture<String> commitFuture) {
		super(ValidationUtilV2.requireNonNull(owner, "owner"), "versioning.commit_and_push", ValidationUtilV2.requireNonNull(modalityType, "modalityType"));
		// A caller-supplied future is reused so the caller can wait on it; without one, a fresh
		// future is created and exposed through getCommitMessage.
		this.commitFuture = commitFuture != null ? commitFuture : new CompletableFuture<>();
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// adds a label with a short message
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 50, 5, 50);
		JLabel commitLabel = new JLabel(I18N.getGUILabel("versioning.commit_message.label"));
		mainPanel.add(commitLabel, gbc);

		// text area to enter the commit message
		gbc.gridy++;
		// The same GridBagConstraints object is reused for every row, so each later row resets
		// gridwidth, weights, fill and insets that an earlier row changed.
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JTextArea commitArea = new JTextArea(3, 20);
		SwingTools.setPrompt(I18N.getGUILabel("versioning.commit_message.prompt"), commitArea);
		commitArea.setLineWrap(true);
		commitArea.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Control or Meta plus Enter submits the same way as the push button, while plain
				// Enter still inserts a line break in the text area.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && SwingTools.isControlOrMetaDown(e)) {
					pushAction(commitArea);
				}
			}
		});
		JScrollPane commitScrollPane = new ExtendedJScrollPane(commitArea);
		commitScrollPane.setBorder(null);
		mainPanel.add(commitScrollPane, gbc);

		// the changes overview
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(15, 50, 10, 50);
		JLabel changeLabel = new JLabel(VersionedRepositoryGuiUtils.INSTANCE.createChangesText(ValidationUtilV2.requireNonNull(fileChanges, "fileChanges")));
		mainPanel.add(changeLabel, gbc);

		// table of all changed files
		gbc.gridy++;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 50, 5, 50);
		JPanel changedFilesPanel = VersionedRepositoryGuiUtils.INSTANCE.createChangedFilesPanel(ValidationUtilV2.requireNonNull(versionedRepo, "versionedRepo"), fileChanges);
		JScrollPane scrollPane = new ExtendedJScrollPane(changedFilesPanel);
		scrollPane.setBorder(null);
		scrollPane.setPreferredSize(new Dimension(WIDTH_CHANGES, Math.max(MIN_HEIGHT_CHANGES, Math.min(changedFilesPanel.getPreferredSize().height, MAX_HEIGHT_CHANGES))));
		mainPanel.add(scrollPane, gbc);

		// adds an empty label to use up all vertical space
		gbc.gridy++;
		// An empty label with vertical weight takes up any leftover height, so the rows above keep
		// their preferred sizes.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		mainPanel.add(new JLabel(), gbc);

		// define push action
		ResourceAction pushAction = new ResourceAction("versioning.push") {
			@Override
			protected void loggedActionPerformed(ActionEvent e) {
				pushAction(commitArea);
			}
		};

		layoutDefault(mainPanel, new JButton(pushAction), makeCancelButton());
		setResizable(false);
	}

	@Override
	public void dispose() {
		super.dispose();
		// CompletableFuture.complete has no effect once the future is done, so repeated dispose
		// calls keep the first value.
		commitFuture.complete(commitMessage);
	}

	/**
	 * Returns the future that is completed with the commit message when the dialog is disposed.
	 *
	 * @return the future of the commit message
	 */
	public CompletableFuture<String> getCommitMessage() {
		return commitFuture;
	}

	private void pushAction(JTextArea commitArea) {
		String text = commitArea.getText();
		// stripToNull treats null, empty and whitespace-only text alike; for example, "  \n" is
		// rejected and focus returns to the text area. An accepted message keeps its original
		// surrounding whitespace.
		if (StringUtils.stripToNull(text) == null) {
			SwingTools.showVerySimpleErrorMessage("versioning.empty_commit");
			commitArea.requestFocusInWindow();
			return;
		}

		// The message is stored before ok() so that it is already in place whenever dispose
		// completes the future.
		commitMessage = text;
		setConfirmed(true);
		ok();
	}

}
