/*
 * Shows a modeless dialog where the user picks, for each conflicting path of a merge, whether to
 * keep our version or their version, next to the list of commits involved. The constructor seeds
 * every conflict with the ours solution, looks up or creates a filesystem repository in a temp
 * directory for viewing their versions, and then builds the history and conflict panels. Each
 * conflict row's radio buttons write into the shared conflictResolution map, and two "all" buttons
 * flip every row at once. A background worker per row relabels the open links and may reveal the
 * diff link. On dispose the temp repository is deleted and the future is completed with the map if
 * Resolve was pressed, otherwise with null.
 */
package com.solrevex.extension.remote.repository.versioned.gui;

import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.git.GitCommit;
import com.solrevex.git.MergeConflict;
import com.solrevex.git.MergeSolution;
import com.solrevex.git.TempFile;
import com.solrevex.gui.actions.OpenAction;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.repository.versioned.FilesystemRepositoryFactory;
import com.solrevex.repository.versioned.FilesystemRepositoryUtils;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.TempFileTools;
import com.solrevex.tools.Tools;
import com.solrevex.tools.ValidationUtilV2;
import com.solrevex.tools.container.Pair;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * GUI Dialog for resolving merge conflicts in the Git Repository
 *
 */
public class GitConflictDialog extends ButtonDialog {

	/**
	 * Preferred width shared by the history and conflict scroll panes.
	 */
	private static final int WIDTH_HISTORY = 600;
	/**
	 * The history pane's preferred height is the panel height plus 2, clamped to this minimum and
	 * the maximum below.
	 */
	private static final int MIN_HEIGHT_HISTORY = 55;
	private static final int MAX_HEIGHT_HISTORY = 80;
	/**
	 * The conflict pane's preferred height is the panel height plus 5, clamped to this minimum and
	 * the maximum below.
	 */
	private static final int MIN_HEIGHT_CONFLICTS = 75;
	private static final int MAX_HEIGHT_CONFLICTS = 300;

	/** Maximum amount of chars displayed for a commit message */
	private static final int COMMIT_MSG_MAX_LENGTH = 60;
	/** Left offset of the boxed panels */
	private static final int BOX_OFFSET_LEFT = 40;
	/**
	 * Month, day and year, then the localized label as a quoted literal, then hours and minutes in
	 * 24-hour form; the label is read once, when the class loads.
	 */
	private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("MMM dd uuuu '"
			+ I18N.getGUILabel("versioning.conflict_resolution.time.label") + "' HH:mm");
	/**
	 * Appended to commit messages that createHistoryRow shortens to COMMIT_MSG_MAX_LENGTH
	 * characters.
	 */
	private static final String CUT_SUFFIX = " (...)";

	/**
	 * Fixed repository name, so the constructor first tries to reuse a repository already
	 * registered under it before creating a new one.
	 */
	private static final String CONFLICT_TEMP_REPO_NAME = "----- Conflict Solving Temp Repo -----";
	/**
	 * Commits whose message starts with this prefix count as automatic and can be hidden from the
	 * history list.
	 */
	private static final String AUTO_COMMIT_PREFIX = "[auto-snapshot]";

	/**
	 * Supplies the conflicting paths and the two commit ids used by every conflict row.
	 */
	private MergeConflict mergeConflict;
	private List<GitCommit> commitsSince;
	/**
	 * Maps each conflicting path to its chosen solution; keys come only from the merge conflict,
	 * and values change only through the keep-mine listeners.
	 */
	private Map<Path, MergeSolution> conflictResolution;
	/**
	 * Completed exactly once in dispose, with the map when confirmed or with null otherwise.
	 */
	private CompletableFuture<Map<Path, MergeSolution>> resolutionFuture;
	/**
	 * Also decides whether showAutomaticCommits is created at all, so it must be checked before
	 * that checkbox is read.
	 */
	private boolean hasAutomaticCommits;

	/** Guards against recursive updates while radio buttons are changed programmatically */
	private AtomicBoolean automaticRadioButtonUpdate = new AtomicBoolean(false);

	/**
	 * Holds the two "all" radio buttons; it is cleared whenever the user changes a single row, so
	 * neither "all" button stays selected after a manual choice.
	 */
	private ButtonGroup allGroup = new ButtonGroup();

	/**
	 * Parallel lists, one entry per conflict row, filled in createConflictRow and walked by the
	 * "all" button listeners.
	 */
	private List<JRadioButton> keepMineButtons = new ArrayList<>();
	private List<JRadioButton> keepTheirsButtons = new ArrayList<>();

	/**
	 * Container whose only child is swapped for a freshly built history panel when the checkbox
	 * toggles.
	 */
	private JPanel historyWrapperPanel;
	private JCheckBox showAutomaticCommits;

	/**
	 * Temp dir and repo to store conflict versions to make them accessible to open.
	 */
	private Path tempDir;
	/**
	 * Stays null, together with tempDir, if the named repository exists but is not a filesystem
	 * repository, or if creation fails; opening their version then shows an error.
	 */
	private FilesystemRepositoryAdapter tempRepo;

	public GitConflictDialog(Window owner, VersionedRepositoryAdapter versionedRepo, MergeConflict mergeConflict,
							 List<GitCommit> commitsSince,
							 CompletableFuture<Map<Path, MergeSolution>> resolutionFuture) {
		// The null checks run inside the super call because the commit count and repository name
		// are needed as arguments for the title resource.
		super(ValidationUtilV2.requireNonNull(owner, "owner"), "versioning.conflict_resolution",
				Dialog.ModalityType.MODELESS,
				new Object[]{ValidationUtilV2.requireNonNull(commitsSince, "commitsSince").size(), versionedRepo.getName()});

		this.mergeConflict = ValidationUtilV2.requireNonNull(mergeConflict, "mergeConflict");
		this.commitsSince = commitsSince;
		this.conflictResolution = new HashMap<>();
		// A caller that passes no future still gets one through getConflictResolution.
		this.resolutionFuture = resolutionFuture != null ? resolutionFuture : new CompletableFuture<>();
		this.hasAutomaticCommits = commitsSince.stream().anyMatch(c -> c.getCommitMessage().startsWith(AUTO_COMMIT_PREFIX));
		// Every conflict starts as ours, which matches the preselected keep-mine buttons, so
		// untouched rows still have an entry when the map is returned.
		this.mergeConflict.getConflicts().forEach(conflict -> {
			// pre-populate the solution
			MergeSolution solution = this.conflictResolution.put(conflict, MergeSolution.solveUsingOurs());
		});

		try {
			// init local temp repo for conflict solution
			try {
				// If the lookup throws a RepositoryException, the catch below creates a new temp
				// directory and a filesystem repository there, using the versioned repository's
				// encryption context.
				Repository repository = RepositoryManager.getInstance(null).getRepository(CONFLICT_TEMP_REPO_NAME);
				if(repository instanceof FilesystemRepositoryAdapter) {
					tempRepo = ((FilesystemRepositoryAdapter) repository);
					tempDir = tempRepo.getRoot();
				} else {
					LogService.getRoot().log(Level.WARNING, "Conflict resolution temp repository named " + CONFLICT_TEMP_REPO_NAME +
							" already exists, but is not a Filesystem repo!");
				}
			} catch (RepositoryException e) {
				tempDir = Files.createTempDirectory("rm_conflict_tempdir");
				tempRepo = (FilesystemRepositoryAdapter) FilesystemRepositoryFactory.createRepository(CONFLICT_TEMP_REPO_NAME,
						tempDir, false, true, versionedRepo.getEncryptionContext());
			}
		} catch (IOException | RepositoryException e) {
			// Failure here is only logged; the dialog is still built, and only opening their
			// version needs the temp repository.
			LogService.getRoot().log(Level.WARNING, "Failed to create temp dir for potential display of their versions", e);
		}

		// The main panel stacks its rows top to bottom; gbc is reused, so every row resets the
		// grid width, weight, fill and insets it depends on.
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 20, 5, 20);
		JLabel headerLabel = new JLabel(I18N.getGUILabel("versioning.conflict_resolution.header.label"));
		mainPanel.add(headerLabel, gbc);

		JPanel snapshotPanel = new JPanel(new GridBagLayout());
		GridBagConstraints innerGbc = new GridBagConstraints();
		innerGbc.gridx = 0;
		innerGbc.gridy = 0;
		innerGbc.insets = new Insets(0, 0, 0, 0);
		String text;
		// Singular and plural use separate resource keys; the plural one receives the commit
		// count.
		if(commitsSince.size() == 1) {
			text = I18N.getGUILabel("versioning.conflict_resolution.snapshot.label");
		} else {
			text = I18N.getGUILabel("versioning.conflict_resolution.snapshots.label", commitsSince.size());
		}
		JLabel snapshotLabel = new JLabel(text);
		snapshotLabel.setFont(snapshotLabel.getFont().deriveFont(Font.BOLD));
		snapshotPanel.add(snapshotLabel, innerGbc);

		// The toggle only appears when at least one automatic commit exists; it starts checked, so
		// all commits show at first.
		if(hasAutomaticCommits) {
			innerGbc.gridx++;
			innerGbc.insets = new Insets(0, 20, 0, 0);
			showAutomaticCommits = new JCheckBox(I18N.getGUILabel("versioning.conflict_resolution.show_auto_commits.label"));
			showAutomaticCommits.setToolTipText(I18N.getGUILabel("versioning.conflict_resolution.show_auto_commits.tip"));
			showAutomaticCommits.setSelected(true);
			// Any check change rebuilds the whole history panel, because createHistoryPanel reads
			// the checkbox while deciding which rows to add; the scroll pane keeps the preferred
			// height set during construction.
			showAutomaticCommits.addItemListener(
					event -> {
						historyWrapperPanel.removeAll();
						historyWrapperPanel.add(createHistoryPanel(), BorderLayout.CENTER);
						mainPanel.revalidate();
						mainPanel.repaint();
					}
			);
			snapshotPanel.add(showAutomaticCommits, innerGbc);
		}

		//filler
		innerGbc.gridx++;
		// An empty label with all the horizontal weight pushes the label and checkbox to the left.
		innerGbc.weightx = 1.0;
		innerGbc.fill = GridBagConstraints.HORIZONTAL;
		snapshotPanel.add(new JLabel(), innerGbc);

		gbc.gridy++;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10, 20, 5, 20);
		mainPanel.add(snapshotPanel, gbc);

		gbc.gridy++;
		gbc.insets = new Insets(5, BOX_OFFSET_LEFT, 10, 20);
		historyWrapperPanel = new JPanel(new BorderLayout());
		historyWrapperPanel.add(createHistoryPanel(), BorderLayout.CENTER);
		JScrollPane scrollPane = new ExtendedJScrollPane(historyWrapperPanel);
		scrollPane.setBorder(BorderFactory.createStrokeBorder(new BasicStroke(0.5f), Colors.PANEL_BORDER));
		// Example: a panel 30 pixels high gives max(55, min(32, 80)) = 55, and one 200 pixels high
		// gives 80, so long histories scroll.
		scrollPane.setPreferredSize(new Dimension(WIDTH_HISTORY,
				Math.max(MIN_HEIGHT_HISTORY, Math.min(historyWrapperPanel.getPreferredSize().height + 2, MAX_HEIGHT_HISTORY))));
		mainPanel.add(scrollPane, gbc);


		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(15, 20, 10, 20);
		// Same singular and plural choice as for the snapshot label, now keyed on the number of
		// conflicting paths.
		if(mergeConflict.getConflicts().size() == 1) {
			text = I18N.getGUILabel("versioning.conflict_resolution.conflict.label");
		} else {
			text = I18N.getGUILabel("versioning.conflict_resolution.conflicts.label", mergeConflict.getConflicts().size());
		}
		JLabel conflictLabel = new JLabel(text);
		conflictLabel.setFont(conflictLabel.getFont().deriveFont(Font.BOLD));
		mainPanel.add(conflictLabel, gbc);

		gbc.gridy++;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 20, 10, 20);
		JLabel conflictDescriptionLabel = new JLabel(I18N.getGUILabel("versioning.conflict_resolution.conflicts_description_merge.label",
				mergeConflict.getConflicts().size()));
		mainPanel.add(conflictDescriptionLabel, gbc);

		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		// Keep-mine-all starts selected to match the initial ours solution of every row.
		JRadioButton keepMineAllButton = new JRadioButton(I18N.getGUILabel("versioning.conflict_resolution.select_mine_all.label"));
		keepMineAllButton.setToolTipText(I18N.getGUILabel("versioning.conflict_resolution.select_mine_all.tip"));
		keepMineAllButton.setSelected(true); // default selection
		keepMineAllButton.addItemListener(event -> {
			// The listener runs on selection and on deselection and copies its own state onto
			// every row; holding the flag stops the row listeners from clearing allGroup again
			// while they are being changed here.
			if (this.automaticRadioButtonUpdate.compareAndSet(false, true)) {
				keepMineButtons.forEach(keepMineButton -> keepMineButton.setSelected(keepMineAllButton.isSelected()));
				keepTheirsButtons.forEach(keepTheirsButton -> keepTheirsButton.setSelected(!keepMineAllButton.isSelected()));
				this.automaticRadioButtonUpdate.set(false);
			}
		});
		allGroup.add(keepMineAllButton);
		mainPanel.add(keepMineAllButton, gbc);
		gbc.gridx++;
		JRadioButton keepTheirsAllButton = new JRadioButton(I18N.getGUILabel("versioning.conflict_resolution.select_theirs_all.label"));
		keepTheirsAllButton.setToolTipText(I18N.getGUILabel("versioning.conflict_resolution.select_theirs_all.tip"));
		keepTheirsAllButton.setSelected(false); // not selected by default
		keepTheirsAllButton.addItemListener(event -> {
			// Mirror image of the keep-mine-all listener; the flag again keeps the row listeners
			// from clearing allGroup during the bulk change.
			if (this.automaticRadioButtonUpdate.compareAndSet(false, true)) {
				keepMineButtons.forEach(keepMineButton -> keepMineButton.setSelected(!keepTheirsAllButton.isSelected()));
				keepTheirsButtons.forEach(keepTheirsButton -> keepTheirsButton.setSelected(keepTheirsAllButton.isSelected()));
				this.automaticRadioButtonUpdate.set(false);
			}
		});
		allGroup.add(keepTheirsAllButton);
		mainPanel.add(keepTheirsAllButton, gbc);

		// The conflict area takes the vertical weight, so extra height goes to it.
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, BOX_OFFSET_LEFT, 20, 20);
		JPanel conflictsPanel = createConflictsPanel(versionedRepo);
		scrollPane = new ExtendedJScrollPane(conflictsPanel);
		scrollPane.setBorder(BorderFactory.createStrokeBorder(new BasicStroke(0.5f), Colors.PANEL_BORDER));
		// Example: a conflicts panel 150 pixels high gives min(155, 300) = 155, and one 500 pixels
		// high is capped at 300.
		scrollPane.setPreferredSize(new Dimension(WIDTH_HISTORY,
				Math.max(MIN_HEIGHT_CONFLICTS, Math.min(conflictsPanel.getPreferredSize().height + 5, MAX_HEIGHT_CONFLICTS))));
		mainPanel.add(scrollPane, gbc);

		//filler
		gbc.gridy++;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		mainPanel.add(new JLabel(), gbc);

		// The Resolve button; it confirms the dialog, and that is what lets dispose hand the map
		// to the future.
		ResourceAction pushAction = new ResourceAction("versioning.solve_conflicts") {
			@Override
			protected void loggedActionPerformed(ActionEvent e) {
				resolveAction();
			}
		};

		layoutDefault(mainPanel, new AbstractButton[]{new JButton(pushAction), makeCancelButton()});
		setResizable(false);
	}

	@Override
	public void dispose() {
		// The temp repository is removed first, then its directory; if the quiet delete fails, the
		// directory is registered for later cleanup.
		super.dispose();
		try {
			if (tempRepo != null) {
				tempRepo.delete();
			}
			if (!FileUtils.deleteQuietly(tempDir.toFile())) {
				TempFileTools.registerCleanup(tempDir);
			}
		} catch (Exception e) {
			// Cleanup failures are only logged, and the finally block still completes the future,
			// so a waiting caller is always released.
			LogService.getRoot().log(Level.WARNING, "Could not delete temp repository contents from disk.", e);
		} finally {
			// return confirmed conflict resolution
			resolutionFuture.complete(wasConfirmed ? this.conflictResolution : null);
		}

	}

	/**
	 * @return a future that will return solved merge conflict when the conflict was confirmed via Resolve button, otherwise will complete with {@code null}.
	 */
	public CompletableFuture<Map<Path, MergeSolution>> getConflictResolution() {
		return resolutionFuture;
	}

	/**
	 * Adds one row per commit in list order, each on its own grid row so they stack vertically.
	 */
	private JPanel createHistoryPanel() {
		JPanel historyPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		for (GitCommit gitCommit : commitsSince) {
			// hasAutomaticCommits is tested first, so showAutomaticCommits is only read when the
			// constructor created it.
			if (hasAutomaticCommits && gitCommit.getCommitMessage().startsWith(AUTO_COMMIT_PREFIX)
					&& !showAutomaticCommits.isSelected()) {
				continue;
			}
			historyPanel.add(createHistoryRow(gitCommit), gbc);
			gbc.gridy++;
		}
		return historyPanel;
	}

	/**
	 * Builds one history line with the formatted author time, the shortened commit message and the
	 * author name.
	 */
	private JPanel createHistoryRow(final GitCommit commit) {
		JPanel rowPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 5, 5);

		String formattedString;
		try {
			// If formatting throws, the warning is logged and the row falls back to the time
			// object's own toString text.
			formattedString = commit.getAuthor().getTime().toLocalDateTime().format(FORMATTER);
		} catch (RuntimeException e) {
			LogService.getRoot().log(Level.WARNING, e, () -> String.format("Failed to format commit date %s",
					commit.getAuthor().getTime().toLocalDateTime().toString()));
			formattedString = commit.getAuthor().getTime().toString();
		}

		JLabel dateLabel = new JLabel(formattedString);
		rowPanel.add(dateLabel, gbc);

		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 30, 5, 5);
		String commitMsg = commit.getCommitMessage();
		// Shortens only when the message is longer than 66 characters; a 70-character message
		// becomes its first 60 characters plus " (...)", which is 66, while a 66-character message
		// stays whole.
		if (commitMsg.length() > COMMIT_MSG_MAX_LENGTH + CUT_SUFFIX.length()) {
			commitMsg = commitMsg.substring(0, COMMIT_MSG_MAX_LENGTH) + CUT_SUFFIX;
		}
		JLabel commitMessageLabel = new JLabel(commitMsg);
		// The tooltip always shows the full message, with newlines turned into HTML line breaks.
		commitMessageLabel.setToolTipText("<html>" + commit.getCommitMessage().replace("\n", "<br>") + "</html>");
		rowPanel.add(commitMessageLabel, gbc);

		gbc.gridx++;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 5, 5, 100);
		JLabel authorLabel = new JLabel(commit.getAuthor().getName());
		rowPanel.add(authorLabel, gbc);

		return rowPanel;
	}

	/**
	 * Every row gets the same two commit ids from the merge conflict; rows appear in the order
	 * getConflicts returns the paths.
	 */
	private JPanel createConflictsPanel(VersionedRepositoryAdapter versionedRepo) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		for (Path conflict : mergeConflict.getConflicts()) {
			panel.add(createConflictRow(conflict, mergeConflict.getOurCommitId(), mergeConflict.getTheirCommitId(), versionedRepo), gbc);
			gbc.gridy++;
		}
		return panel;
	}

	/**
	 * Builds one conflict row: an entry label, an optional diff link, and keep-mine and
	 * keep-theirs radio buttons, each paired with an open link. Its buttons join a per-row group
	 * and the shared button lists, and the links are relabeled later in the background.
	 */
	private JPanel createConflictRow(final Path conflictPath, final String ourCommitHash, final String theirCommitHash,
									 final VersionedRepositoryAdapter versionedRepo) {
		JPanel rowPanel = new JPanel(new GridBagLayout());
		ButtonGroup rowGroup = new ButtonGroup();

		JPanel labelPanel = new JPanel(new GridBagLayout());
		GridBagConstraints iGbc = new GridBagConstraints();
		iGbc.gridx = 0;
		iGbc.gridy = 0;
		iGbc.insets = new Insets(10, 10, 0, 5);
		JLabel entryLabel = VersionedRepositoryGuiUtils.INSTANCE.createEntryLabel(versionedRepo, conflictPath, true);
		labelPanel.add(entryLabel, iGbc);

		LinkLocalButton showDiffLink = null;

		// Only paths that can be compared as text get a diff link, and it stays hidden until
		// updateLinksLater finds both revisions to be existing files.
		if (FilesystemRepositoryUtils.isPathTextuallyDiffable(conflictPath)) {
			iGbc.gridx++;
			showDiffLink = new LinkLocalButton(new ResourceAction("versioning.conflict_resolution.show_diff") {
				@Override
				protected void loggedActionPerformed(ActionEvent e) {
					// The diff is computed off the event thread, and the dialog is shown back on
					// the event thread with invokeLater.
					ProgressThread pg = new ProgressThread("versioning.calculate_diff") {
						@Override
						public void run() {
							try {
								try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
									try (BufferedOutputStream bos = new BufferedOutputStream(baos)) {
										// Their commit is passed before ours; the diff text is
										// collected in memory and decoded as UTF-8.
										versionedRepo.versioning().calculateDiffString(bos, conflictPath, theirCommitHash, ourCommitHash);
										String diff = new String(baos.toByteArray(), StandardCharsets.UTF_8);
										Path path = conflictPath;
										SwingUtilities.invokeLater(() ->
												new GitDiffDialog(getOwner(), "versioning.diff_conflict", Dialog.ModalityType.MODELESS, diff, path.getFileName().toString()).setVisible(true));
									}
								}
							} catch (Exception ex) {
								LogService.getRoot().log(Level.WARNING, ex, () -> String.format("Failed to show diff of the file '%s'", conflictPath.toString()));
								// Any failure, including one inside the diff calculation, is
								// logged and shown to the user instead of reaching the thread.
								SwingTools.showSimpleErrorMessage("versioning.show_diff", ex);
							}
						}
					};
					pg.start();
				}
			});
			showDiffLink.setVisible(false);
			labelPanel.add(showDiffLink, iGbc);
		}

		// filler
		iGbc.gridx++;
		iGbc.weightx = 1.0;
		iGbc.fill = GridBagConstraints.HORIZONTAL;
		labelPanel.add(new JLabel(), iGbc);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		rowPanel.add(labelPanel, gbc);

		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 20, 10, 5);
		JRadioButton keepMineButton = new JRadioButton(I18N.getGUILabel("versioning.conflict_resolution.select_mine.label"));
		keepMineButton.setToolTipText(I18N.getGUILabel("versioning.conflict_resolution.select_mine.tip"));
		keepMineButton.setSelected(true); // default selection

		// Fires on both selection and deselection; keepTheirsButton has no listener of its own, so
		// choosing theirs is recorded here when the row group deselects keep-mine. The map is
		// updated even during a bulk change, but allGroup is cleared only for a change the user
		// made on this row.
		keepMineButton.addItemListener(e -> {
			conflictResolution.put(conflictPath, keepMineButton.isSelected() ? MergeSolution.solveUsingOurs() : MergeSolution.solveUsingTheirs());
			if (this.automaticRadioButtonUpdate.compareAndSet(false, true)) {
				allGroup.clearSelection();
				this.automaticRadioButtonUpdate.set(false);
			}
		});
		rowGroup.add(keepMineButton);
		keepMineButtons.add(keepMineButton);

		JPanel minePanel = new JPanel(new FlowLayout());
		minePanel.add(keepMineButton);
		LinkLocalButton openMineLink = new LinkLocalButton(new ResourceAction("versioning.conflict_resolution.open_mine") {
			@Override
			protected void loggedActionPerformed(ActionEvent e) {
				// Runs on the event thread; the revision at our commit is fetched as a temp file
				// only to decide which of three cases applies.
				try (TempFile tempFile = versionedRepo.versioning().getFile(conflictPath, ourCommitHash)) {
					if (!tempFile.exists()) {
						SwingTools.showMessageDialog("versioning.conflict_resolution_open_ours.deleted");
					} else if (tempFile.isFolder()) {
						String folderName = conflictPath.getFileName().toString();
						// open a separate file, since tempFile is closed when this block ends
						TempFile folder = versionedRepo.versioning().getFile(conflictPath, ourCommitHash);
						SwingUtilities.invokeLater(() ->
								new GitFolderConflictInfoDialog(getOwner(), versionedRepo, tempRepo, folderName, folder, folder.getFiles(), true).setVisible(true));
					} else {
						//go to location manually
						Pair<String, Class<? extends DataEntry>> repoPath = VersionedRepositoryUtils.INSTANCE.convertToRepositoryPath(versionedRepo, conflictPath, true);
						String absoluteRepoPath = "//" + versionedRepo.getName() + repoPath.getFirst();
						DataEntry data = new RepositoryLocationBuilder().withExpectedDataEntryType(repoPath.getSecond()).buildFromAbsoluteLocation(absoluteRepoPath).locateData();
						OpenAction.open(data, true);
					}
				} catch (Exception ex) {
					LogService.getRoot().log(Level.WARNING, ex, () -> String.format("Failed to open our version of the file '%s'", conflictPath.toString()));
					SwingTools.showSimpleErrorMessage("versioning.conflict_resolution_open_ours", ex);
				}
			}
		});
		minePanel.add(openMineLink);
		rowPanel.add(minePanel, gbc);

		gbc.gridx++;
		JRadioButton keepTheirsButton = new JRadioButton(I18N.getGUILabel("versioning.conflict_resolution.select_theirs.label"));
		keepTheirsButton.setToolTipText(I18N.getGUILabel("versioning.conflict_resolution.select_theirs.tip"));
		keepTheirsButton.setSelected(false); // not selected by default
		rowGroup.add(keepTheirsButton);
		keepTheirsButtons.add(keepTheirsButton);

		JPanel theirPanel = new JPanel(new FlowLayout());
		theirPanel.add(keepTheirsButton);
		LinkLocalButton openTheirLink = new LinkLocalButton(new ResourceAction("versioning.conflict_resolution.open_theirs") {
			@Override
			protected void loggedActionPerformed(ActionEvent e) {
				// Their version has to be copied into the temp repository before it can be opened,
				// so nothing is attempted without one.
				if (tempRepo == null) {
					SwingTools.showVerySimpleErrorMessage("versioning.conflict_resolution_open_theirs_no_temp");
					return;
				}
				ProgressThread pg = new ProgressThread("versioning.conflict_resolution.open_theirs") {
					@Override
					public void run() {
						// Runs in a background progress thread; the three cases mirror the
						// open-mine link, but a file is copied into the temp repository instead of
						// being opened in place.
						try (TempFile tempFile = versionedRepo.versioning().getFile(conflictPath, theirCommitHash)) {
							if (!tempFile.exists()) {
								SwingTools.showMessageDialog("versioning.conflict_resolution_open_theirs.deleted");
							} else if (tempFile.isFolder()) {
								String folderName = conflictPath.getFileName().toString();
								// open a separate file, since tempFile is closed when this block ends
								TempFile folder = versionedRepo.versioning().getFile(conflictPath, theirCommitHash);
								SwingUtilities.invokeLater(() -> new GitFolderConflictInfoDialog(getOwner(), versionedRepo, tempRepo, folderName, folder, folder.getFiles(), false).setVisible(true));
							} else { // need to stream contents into temp dir
								try (InputStream in = tempFile.openInputStream()) {
									// Writes the content under tempDir at the same relative path,
									// so the converted repository path also locates it in the temp
									// repository.
									Tools.forceWriteFile(in, tempDir, conflictPath);
								}
								// Refreshing is needed before locateData so the newly written file
								// is visible as an entry.
								tempRepo.refresh();
								Pair<String, Class<? extends DataEntry>> repoPath = VersionedRepositoryUtils.INSTANCE.convertToRepositoryPath(versionedRepo, conflictPath, true);
								DataEntry tempEntry = tempRepo.locateData(repoPath.getFirst(), repoPath.getSecond(), false);
								// A null lookup result is reported to the user as an error instead
								// of being opened.
								if (tempEntry != null) {
									OpenAction.open(tempEntry, true);
								} else {
									SwingTools.showVerySimpleErrorMessage("versioning.conflict_resolution_open_theirs_locate_failed");
								}
							}
						} catch (Exception ex) {
							LogService.getRoot().log(Level.WARNING, ex, () ->
									String.format("Failed to open their version of the file '%s'", conflictPath.toString()));
							SwingTools.showSimpleErrorMessage("versioning.conflict_resolution_open_theirs", ex);
						}

					}
				};
				pg.setIndeterminate(true);
				pg.start();
			}
		});
		theirPanel.add(openTheirLink);
		rowPanel.add(theirPanel, gbc);

		// Started for every row while the dialog is built, so the checks run in the background and
		// rows can appear before their links are relabeled.
		updateLinksLater(versionedRepo, conflictPath, ourCommitHash, openMineLink, theirCommitHash, openTheirLink, showDiffLink);
		return rowPanel;
	}

	/**
	 * Marks the dialog confirmed before closing; dispose returns the map only when that flag is
	 * set.
	 */
	private void resolveAction() {
		setConfirmed(true);
		ok();
	}

	/**
	 * Checks both revisions in the background, adapts the open links for deleted files or folders and shows the diff
	 * link if a diff is possible
	 *
	 * @param repo
	 * 		the repository
	 * @param path
	 * 		the conflicting file
	 * @param ourCommit
	 * 		our version
	 * @param openOurs
	 * 		open button for our version
	 * @param theirCommit
	 * 		their version
	 * @param openTheirs
	 * 		open button for their version
	 * @param showDiffLink
	 * 		upon clicking, show diff between 'our' and 'their' version
	 */
	private void updateLinksLater(final VersionedRepositoryAdapter repo, final Path path,
								  final String ourCommit,
								  final LinkLocalButton openOurs, final String theirCommit,
								  final LinkLocalButton openTheirs, final LinkLocalButton showDiffLink) {
		// Published values pair a resource key prefix with the link to relabel; process turns the
		// prefix into label and tooltip texts.
		new MultiSwingWorker<Void, Pair<String, LinkLocalButton>>() {

			// Starts true only when a diff link exists, so done never shows a missing link; either
			// revision being deleted or a folder turns it off.
			private boolean showDiff = showDiffLink != null;

			@Override
			protected Void doInBackground() {
				// Each revision is checked separately; if fetching one throws, the warning is
				// logged and that revision's link keeps its original text.
				try (TempFile tempFile = repo.versioning().getFile(path, ourCommit)) {
					if (!tempFile.exists()) {
						showDiff = false;
						publish(new Pair<>("gui.action.versioning.conflict_resolution.file_deleted", openOurs));
					} else {
						if (tempFile.isFolder()) {
							showDiff = false;
							publish(new Pair<>("gui.action.versioning.conflict_resolution.show_details", openOurs));
						}
					}
				} catch (Exception e) {
					LogService.getRoot().log(Level.WARNING, e, () -> String.format("Failed to open revision %s of the file '%s'", ourCommit, path.toString()));
				}
				// Same checks for their revision, writing to the same showDiff flag.
				try (TempFile tempFile = repo.versioning().getFile(path, theirCommit)) {
					if (!tempFile.exists()) {
						showDiff = false;
						publish(new Pair<>("gui.action.versioning.conflict_resolution.file_deleted", openTheirs));
					} else {
						if (tempFile.isFolder()) {
							showDiff = false;
							publish(new Pair<>("gui.action.versioning.conflict_resolution.show_details", openTheirs));
						}
					}
				} catch (Exception e) {
					LogService.getRoot().log(Level.WARNING, e, () -> String.format("Failed to open revision %s of the file '%s'", theirCommit, path.toString()));
				}
				return null;
			}

			@Override
			protected void process(List<Pair<String, LinkLocalButton>> chunks) {
				// published chunks may be coalesced, so update every button
				for (Pair<String, LinkLocalButton> chunk : chunks) {
					LinkLocalButton button = chunk.getSecond();
					String i18n = chunk.getFirst();
					// The text is wrapped as an HTML anchor so it still looks like a link after
					// relabeling.
					button.setText("<html><a href=\"#\">" + I18N.getGUIMessage(i18n + ".label") + "</a></html>");
					button.setToolTipText(I18N.getGUIMessage(i18n + ".tip"));
					button.repaint();
				}
			}

			@Override
			protected void done() {
				// get() rethrows any exception from the background work, so such a failure is
				// logged and the diff link stays hidden.
				try {
					get();
					if (showDiff) {
						showDiffLink.setVisible(true);
					}
				} catch (Exception e) {
					LogService.getRoot().log(Level.WARNING, e, () -> "Failed to update show diff link");
				}
			}
		}.start();
	}

}
