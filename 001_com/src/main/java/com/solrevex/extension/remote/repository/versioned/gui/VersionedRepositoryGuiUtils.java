/*
 * A singleton enum of Swing helpers for a versioned remote repository. It opens the commit and
 * merge-conflict dialogs on the event thread and returns futures that those dialogs complete. It
 * asks for server credentials when none are stored, and it builds the panel and summary text that
 * describe a FileChanges set. The changed-files panel holds one row per path, built by
 * createChangeRow. Each row pairs a status icon with a label from createEntryLabel, which resolves
 * the path to a repository entry for its name and icon, or falls back to the file name and suffix.
 * The status icons are loaded once into static fields shared by every row.
 */
package com.solrevex.extension.remote.repository.versioned.gui;

import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.git.FileChanges;
import com.solrevex.git.GitCommit;
import com.solrevex.git.MergeConflict;
import com.solrevex.git.MergeSolution;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.tools.PasswordDialog;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.gui.RepositoryTreeCellRenderer;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.FileUtils;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PasswordInputCanceledException;
import com.solrevex.tools.container.Pair;
import com.solrevex.versioning.repository.FileTypeHandlerRegistry;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.PasswordAuthentication;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

/**
 * Utils for the versioned remote repository GUI
 */
public enum VersionedRepositoryGuiUtils {
	/**
	 * The single instance; every helper is an instance method reached through it.
	 */
	INSTANCE;

	/**
	 * Resource folder for the status icons; the file name of each icon comes from an I18N label
	 * appended to this prefix.
	 */
	private static final String VERSIONING_ICON_PATH = "versioning/16/";

	private static final Icon ADDED_ICON = SwingTools.createIcon(VERSIONING_ICON_PATH +
			I18N.getGUILabel("versioning.file_status.added.icon"));
	private static final Icon MODIFIED_ICON = SwingTools.createIcon(VERSIONING_ICON_PATH +
			I18N.getGUILabel("versioning.file_status.modified.icon"));
	private static final Icon MOVED_ICON = SwingTools.createIcon(VERSIONING_ICON_PATH +
			I18N.getGUILabel("versioning.file_status.moved.icon"));
	private static final Icon REMOVED_ICON = SwingTools.createIcon(VERSIONING_ICON_PATH +
			I18N.getGUILabel("versioning.file_status.removed.icon"));

	/**
	 * Width of the widest of the four status icons, so that every status column in the
	 * changed-files panel has the same width.
	 */
	private static final int MAX_VERSIONING_ICON_WIDTH = Stream.of(ADDED_ICON, MODIFIED_ICON, MOVED_ICON, REMOVED_ICON).mapToInt(Icon::getIconWidth)
			.max().orElse(16);

	private static final Icon UNKNOWN_ICON = SwingTools.createIcon("16/question.png");

	/**
	 * Insets for the entry label column of a change row, giving it a 20-pixel left gap after the
	 * icon.
	 */
	private static final Insets RIGHT_INSETS = new Insets(5, 20, 5, 5);
	/**
	 * Insets for the status icon column of a change row.
	 */
	private static final Insets LEFT_INSETS = new Insets(5, 0, 5, 5);

	/**
	 * Kind of change shown in a row; it selects the icon and tooltip in createChangeRow.
	 */
	public enum ChangeState {	ADDED, MODIFIED, MOVED, REMOVED }

	/**
	 * Returns at once with an incomplete future; the dialog is built later on the Swing event
	 * thread, and null arguments are rejected before anything is scheduled.
	 */
	public CompletableFuture<String> askUserForCommitMessage(VersionedRepositoryAdapter versionedRepo, FileChanges fileChanges) {
		if (versionedRepo == null) {
			throw new IllegalArgumentException("versionedRepo must not be null!");
		}
		if (fileChanges == null) {
			throw new IllegalArgumentException("fileChanges must not be null!");
		}

		CompletableFuture<String> commitFuture = new CompletableFuture<>();
		// Swing components must be created on the event thread, while this method may be called
		// from any thread.
		SwingTools.invokeLater(() -> {
			try {
				// the future is completed by the GitCommitDialog
				GitCommitDialog commitDialog = new GitCommitDialog(ApplicationFrame.getApplicationFrame(), Dialog.ModalityType.MODELESS,
						versionedRepo, fileChanges, commitFuture);
				commitDialog.setVisible(true);
			} catch (Throwable t) {
				LogService.getRoot().log(Level.SEVERE, "Unexpected exception during creation of commit dialog", t);
				// If the dialog cannot be created, the future still completes with null, so a
				// waiting caller is not left blocked; callers must treat null as no result.
				commitFuture.complete(null);
			}
		});
		return commitFuture;
	}

	/**
	 * Same pattern as askUserForCommitMessage: the conflict dialog completes the future, or it
	 * completes with null if the dialog fails; commitsSince is passed through without a null
	 * check.
	 */
	public CompletableFuture<Map<Path, MergeSolution>> askUserForMergeConflictResolution(VersionedRepositoryAdapter versionedRepo,
	                                                                                     MergeConflict mergeConflict,
	                                                                                     List<GitCommit> commitsSince) {
		if (versionedRepo == null) {
			throw new IllegalArgumentException("versionedRepo must not be null!");
		}
		if (mergeConflict == null) {
			throw new IllegalArgumentException("mergeConflict must not be null!");
		}

		CompletableFuture<Map<Path, MergeSolution>> resolutionFuture = new CompletableFuture<>();
		SwingTools.invokeLater(() -> {
			try {
				// the future is completed by the GitConflictDialog
				GitConflictDialog conflictDialog = new GitConflictDialog(ApplicationFrame.getApplicationFrame(), versionedRepo, mergeConflict,
						commitsSince, resolutionFuture);
				conflictDialog.setVisible(true);
			} catch (Throwable t) {
				LogService.getRoot().log(Level.SEVERE, "Unexpected exception during creation of conflict dialog", t);
				resolutionFuture.complete(null);
			}
		});
		return resolutionFuture;
	}

	/**
	 * Ensures that the given RM Server configuration has a username and password, prompting the user if needed.
	 *
	 * @param versionedRepo the versioned repository whose configuration to update if authentication was successful
	 * @return {@code true} if RM Server username/password is set (or SAML authentication is used), {@code false} otherwise
	 * @throws IllegalArgumentException
	 * 		if the given repository is {@code null}
	 */
	public boolean askForAuthenticationIfNecessaryAndSet(VersionedRepositoryAdapter versionedRepo) {
		if (versionedRepo == null) {
			throw new IllegalArgumentException("versionedRepo must not be null!");
		}
		SolreVexServerConfiguration rmServerConfig = versionedRepo.getRMServerConfiguration();
		// No prompt is shown when SAML is configured or a password is already stored; the stored
		// username is not checked.
		if (rmServerConfig.getAuthenticationType() == RemoteRepository.AuthenticationType.SAML || rmServerConfig.getPassword() != null) {
			// if SAML token is/should be set, just pretend we have the authentication
			return true;
		}

		try {
			PasswordAuthentication passwordAuthentication = PasswordDialog.getPasswordAuthentication(rmServerConfig.getBaseUrl().toString(),
					true);
			// The shared server configuration is changed only when the dialog returns credentials;
			// a null result or a cancel returns false and leaves it as it was.
			if (passwordAuthentication != null) {
				rmServerConfig.setUsername(passwordAuthentication.getUserName());
				rmServerConfig.setPassword(passwordAuthentication.getPassword());
				return true;
			} else {
				return false;
			}
		} catch (PasswordInputCanceledException e) {
			return false;
		}
	}

	/**
	 * Lays out one row per path in a single column, in the order added (including the new paths of
	 * copies), moved (the new paths of renames), modified, then removed; gridy keeps counting
	 * across all groups.
	 */
	public JPanel createChangedFilesPanel(VersionedRepositoryAdapter versionedRepo, FileChanges fileChanges) {
		if (versionedRepo == null) {
			throw new IllegalArgumentException("versionedRepo must not be null!");
		}
		if (fileChanges == null) {
			throw new IllegalArgumentException("fileChanges must not be null!");
		}

		JPanel changePanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		Insets defaultInsets = new Insets(0, 0, 0, 0);
		Insets betweenTypesInsets = new Insets(7, 0, 0, 0);

		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = defaultInsets;
		for (Path added : Stream.concat(fileChanges.getAdded().stream(),
				fileChanges.getCopied().stream().map(FileChanges.PathPair::getNewPath)).collect(Collectors.toList())) {
			changePanel.add(createChangeRow(added, versionedRepo,ChangeState.ADDED), gbc);
			gbc.gridy++;
		}
		// The first row of each later group gets a 7-pixel top gap, and the loop then resets the
		// insets to zero. For 1 added and 2 modified files the rows have top gaps of 0, 7 and 0.
		gbc.insets = betweenTypesInsets;
		for (Path moved : fileChanges.getRenamed().stream().map(FileChanges.PathPair::getNewPath).collect(Collectors.toList())) {
			changePanel.add(createChangeRow(moved, versionedRepo, ChangeState.MOVED), gbc);
			gbc.gridy++;
			gbc.insets = defaultInsets;
		}
		gbc.insets = betweenTypesInsets;
		for (Path modified : fileChanges.getModified()) {
			changePanel.add(createChangeRow(modified, versionedRepo, ChangeState.MODIFIED), gbc);
			gbc.gridy++;
			gbc.insets = defaultInsets;
		}
		gbc.insets = betweenTypesInsets;
		for (Path removed : fileChanges.getRemoved()) {
			changePanel.add(createChangeRow(removed, versionedRepo, ChangeState.REMOVED), gbc);
			gbc.gridy++;
			gbc.insets = defaultInsets;
		}

		// vertical placeholder (eats up space)
		gbc.weighty = 1.0;
		// The filler is added last, so the weighty set here affects only it and not the file rows
		// above it.
		gbc.fill = GridBagConstraints.BOTH;
		changePanel.add(new JLabel(), gbc);
		return changePanel;
	}

	/**
	 * Creates text for the given changes to the file system.
	 *
	 * @param fileChanges to display
	 * @throws IllegalArgumentException
	 * 		if the given fileChanges are {@code null}
	 */
	public String createChangesText(FileChanges fileChanges) {
		if (fileChanges == null) {
			throw new IllegalArgumentException("fileChanges must not be null!");
		}

		// Copied files are counted as added, matching the changed files panel.
		int addedFileCount = fileChanges.getAdded().size() + fileChanges.getCopied().size();
		int movedCount = fileChanges.getRenamed().size();
		int changedFileCount = fileChanges.getModified().size();
		int deletedFileCount = fileChanges.getRemoved().size();

		// Only non-zero counts produce a segment, and a count of exactly 1 picks the singular
		// label. For 2 added, 1 copied and 1 modified file the result has an added segment for 3
		// and a modified segment for 1, joined by a comma; with no changes the result is an empty
		// string.
		List<String> segments = new ArrayList<>();
		if (addedFileCount > 0) {
			segments.add(I18N.getGUILabel(addedFileCount == 1 ? "versioning.changes_list_added_single.label" : "versioning.changes_list_added.label",
											addedFileCount));
		}
		if (movedCount > 0) {
			segments.add(I18N.getGUILabel(movedCount == 1 ? "versioning.changes_list_moved_single.label" : "versioning.changes_list_moved.label",
										  movedCount));
		}
		if (changedFileCount > 0) {
			segments.add(I18N.getGUILabel(changedFileCount == 1 ? "versioning.changes_list_modified_single.label" : "versioning.changes_list_modified.label",
										  changedFileCount));
		}
		if (deletedFileCount > 0) {
			segments.add(I18N.getGUILabel(deletedFileCount == 1 ? "versioning.changes_list_removed_single.label" : "versioning.changes_list_removed.label",
										  deletedFileCount));
		}

		return String.join(", ", segments);
	}

	/**
	 * Starts from fallback values: the unknown icon, no name, and an empty repository path. If
	 * conversion or lookup throws a RepositoryException, the error is logged as a warning and the
	 * label is built from whatever values were set before the failure.
	 */
	public JLabel createEntryLabel(VersionedRepositoryAdapter versionedRepo, Path path, boolean canEntryBeLocated) {
		Icon icon = UNKNOWN_ICON;
		String entryName = null;
		Pair<String, Class<? extends DataEntry>> repoPath = new Pair<>("", DataEntry.class);
		try {
			repoPath = VersionedRepositoryUtils.INSTANCE.convertToRepositoryPath(versionedRepo, path, canEntryBeLocated);
			DataEntry entry = null;
			// When locating is not allowed (createChangeRow passes false for removed paths), the
			// entry stays null and the file-name branch is always taken.
			if (canEntryBeLocated) {
				entry = versionedRepo.locateData(repoPath.getFirst(), repoPath.getSecond(), false);
			}
			if (entry != null) {
				entryName = entry.getName();
				icon = RepositoryTreeCellRenderer.getIconForEntry(entry);
			} else {
				// is not in the RM Content repository, check if it has a file type handler
				entryName = path.getFileName().toString();
				String suffix = FileUtils.getSuffixFromFilename(entryName);
				if (FileTypeHandlerRegistry.getRegisteredSuffixes().contains(suffix)) {
					entryName = FileUtils.removeSuffix(entryName);
				}
				icon = RepositoryTreeCellRenderer.getIconForFileSuffix(suffix);
			}
		} catch (RepositoryException e) {
			LogService.getRoot().log(Level.WARNING, "com.solrevex.extension.remote.repository.versioned.gui.GitCommitDialog.locate_entry_failed",
					e);
		}

		StringBuilder sb = new StringBuilder("<html>");
		sb.append("<b>");
		sb.append(entryName);
		sb.append("</b>");
		sb.append("    ");
		sb.append("<i>");
		// The repository path is shortened to at most 40 characters with the commons-lang
		// ellipsis; the full path appears in the tooltip, prefixed by two slashes and the
		// repository name.
		sb.append(StringUtils.abbreviate(repoPath.getFirst(), 40));
		sb.append("</i>");
		sb.append("</html>").append(path.toString());
		JLabel label = new JLabel(sb.toString(), icon, SwingConstants.LEFT);
		label.setToolTipText("//" + versionedRepo.getName() + repoPath.getFirst());
		return label;
	}

	/**
	 * Builds a three-column row: a fixed-width status icon, the entry label, and an empty label
	 * that takes all extra horizontal space so the first two stay left-aligned.
	 */
	private JPanel createChangeRow(Path path, VersionedRepositoryAdapter versionedRepo, ChangeState changeState) {
		JPanel changePanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		String tip = null;
		Icon icon;
		switch (changeState) {
			case ADDED:
				icon = ADDED_ICON;
				tip = I18N.getGUILabel("versioning.file_status.added.tip");
				break;
			case MODIFIED:
				icon = MODIFIED_ICON;
				tip = I18N.getGUILabel("versioning.file_status.modified.tip");
				break;
			case MOVED:
				icon = MOVED_ICON;
				tip = I18N.getGUILabel("versioning.file_status.moved.tip");
				break;
			case REMOVED:
				icon = REMOVED_ICON;
				tip = I18N.getGUILabel("versioning.file_status.removed.tip");
				break;
			// Not reachable with the four current constants; it logs when a new state lacks a case
			// here and shows the unknown icon without a tooltip.
			default:
				icon = UNKNOWN_ICON;
				LogService.getRoot().log(Level.SEVERE, "Forgot to add new change state in change row icon code!");
		}

		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = LEFT_INSETS;
		// Each row is its own GridBagLayout, so column widths are not shared between rows. Forcing
		// every icon label to the widest icon width keeps the entry labels aligned across all
		// rows.
		JLabel addedLabel = new JLabel(icon, SwingConstants.LEFT) {
			@Override
			public Dimension getPreferredSize() {
				Dimension preferredSize = new Dimension(super.getPreferredSize());
				preferredSize.width = MAX_VERSIONING_ICON_WIDTH;
				return preferredSize;
			}
		};
		addedLabel.setToolTipText(tip);
		changePanel.add(addedLabel, gbc);

		gbc.gridx = 1;
		gbc.insets = RIGHT_INSETS;
		// Removed paths are not looked up in the repository, because they are passed with
		// canEntryBeLocated false.
		changePanel.add(createEntryLabel(versionedRepo, path, changeState != ChangeState.REMOVED), gbc);

		gbc.gridx = 2;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		changePanel.add(new JLabel(), gbc);
		return changePanel;
	}
}
