/*
 * Shows the commit history of a versioned repository in an embedded off-screen browser page. When
 * interaction is allowed, it also offers a repository chooser and connect, push, pull, restore and
 * discard buttons. The page calls back into the panel through a callback adapter registered as
 * "rm_api", which reports the selected commit hash and the current page name; both values feed
 * updateButtons. A status listener on each versioned repository and a repository manager listener
 * keep the chooser and buttons current. Started git operations are counted per repository name, so
 * the buttons stay disabled until the worker waiting on the operation's future finishes. dispose
 * unsubscribes these listeners and closes the browser.
 */
package com.solrevex.extension.remote.gui.versioning;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.JsonKeysetWriter;
import com.solrevex.SolreVex;
import com.solrevex.extension.browser.BrowserFactory;
import com.solrevex.extension.browser.gui.BrowserComponent;
import com.solrevex.extension.browser.gui.HTML5ComponentFactory;
import com.solrevex.extension.browser.util.BrowserUtilities;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitCommitAndPushAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitDiscardLocalChangesAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitPullAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitRevertToCommitAction;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.RepositoryManagerListener;
import com.solrevex.repository.gui.RepositoryTreeCellRenderer;
import com.solrevex.repository.gui.ToolTipProviderHelper;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest;
import com.solrevex.repository.versioned.NewVersionedRepository;
import com.solrevex.repository.versioned.StatusListener;
import com.solrevex.repository.versioned.VersionedRepositoryStatus;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.encryption.EncryptionProvider;
import com.solrevex.tools.encryption.EncryptionType;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.engine.event.EngineCrashed;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The actual panel that is used to display the history of a versioned repository.
 *
 */
public class VersioningHistoryPanel extends JPanel {

	/**
	 * Resource key for the tooltip that updateButtons puts on all four action buttons when the
	 * selected repository's encryption context is unknown.
	 */
	private static final String BROKEN_ENCRYPTION_TOOLTIP = "gui.action.versioning.history.encryption_unknown.tip";

	/**
	 * Preferred size of the repository chooser: 300 pixels wide and 30 pixels high.
	 */
	private static final Dimension SELECTOR_SIZE = new Dimension(300, 30);

	// Icons
	/**
	 * icon shown when no project is selected
	 */
	private static final Icon INFORMATION_ICON = SwingTools.createIcon("16/" + I18N.getGUILabel("versioning.history.no_repo_selected.icon"));
	/**
	 * Icon shown in case of general error
	 */
	private static final Icon WARNING_ICON = SwingTools.createIcon("16/" + I18N.getGUILabel("versioning.history.error.icon"));

	private static final String INDEX_PATH = "com/solrevex/extension/resources/html5/history/index.html";

	/**
	 * Whether the history can be used to interact with the repo on the server. Might be disallowed if a History instance
	 * for a deleted/replaced Repository object is referenced here.
	 */
	private boolean allowRepositoryInteraction;
	/**
	 * the currently selected versioned repo
	 */
	private VersionedServerRepository selectedRepo;
	/**
	 * The adapter for the client side API
	 */
	private CallbackAdapterVersioning callbackAdapter;

	/**
	 * Without interaction, this label sits in the header and shows the repository name. A Swing
	 * component has only one parent, so adding it to the centre for the no-selection message moves
	 * it out of the header.
	 */
	private JLabel repoLabel;
	/**
	 * Put in the centre instead of the browser when browser creation fails or the browser is
	 * missing.
	 */
	private JLabel errorLabel;

	/**
	 * Swing wrapper of the current browser; it is replaced after an engine crash and closed in
	 * dispose.
	 */
	private BrowserComponent browserComponent;
	/**
	 * The header buttons are created only when repository interaction is allowed and stay null
	 * otherwise; updateButtons relies on this by returning early in that case.
	 */
	private JButton connectButton;
	private JButton pushButton;
	private JButton pullButton;
	private JButton restoreButton;
	private JButton discardButton;

	/**
	 * hash of currently selected commit
	 */
	private String displayedHash;
	/**
	 * Whether the current JS page is the LOCAL_CHANGES_DETAIL_PAGE (= uncommitted changes) one.
	 */
	private boolean showUncommittedChanges = false;

	/**
	 * Created only when interaction is allowed; its first entry is the null item from
	 * createRepositoryVector, which stands for "no selection".
	 */
	private JComboBox<VersionedServerRepository> versionedRepositoryChooser;
	/**
	 * Kept as a field so the repository manager listener can detach it and attach it again while
	 * it swaps the combo box model.
	 */
	private ItemListener selectionListener;
	/**
	 * we have to have a listener to react to updates of the repo status. Otherwise, we cannot really disable the buttons
	 * appropriately.
	 */
	private StatusListener statusListener;

	/**
	 * Keeps track of the number of git operations in progress per repository name.
	 */
	private Map<String, AtomicInteger> gitOperationInProgressCount;
	/**
	 * Null after dispose, and also null when the first createBrowser call threw; displayHistory
	 * and reloadHTMLPage check for this.
	 */
	private Browser browser;
	/**
	 * Replaced on each createBrowser call, so only the newest engine's crash recreates the
	 * browser.
	 */
	private Subscription engineCrashSubscription;
	/**
	 * Registered with the repository manager in createRepoChooser and removed again in dispose.
	 */
	private RepositoryManagerListener repositoryManagerListener;

	/**
	 * Constructs a new history panel.
	 *
	 * @param allowRepositoryInteraction
	 * 		whether the panel is offered to change the selected Repository and thus can trigger git operations
	 */
	public VersioningHistoryPanel(boolean allowRepositoryInteraction) {
		this.allowRepositoryInteraction = allowRepositoryInteraction;
		// A concurrent map because counters are created and changed both from background worker
		// threads and from the event thread.
		this.gitOperationInProgressCount = new ConcurrentHashMap<>();
		// One listener instance is registered on every repository status, which lets dispose
		// remove it from each of them.
		this.statusListener = new StatusListener() {

			@Override
			public void statusChanged(NewVersionedRepository repo, VersionedRepositoryStatus newStatus) {
				// updateButtons ignores any repository other than the selected one, so events from
				// other repositories change nothing.
				updateButtons(repo, newStatus);
			}

			@Override
			public void versioningOperationWasStarted(NewVersionedRepository repo, VersioningOperation operation, CompletableFuture<Boolean> future) {
				// The operation counts as in progress for this repository until the future
				// completes.
				startWorkerWaitingForUpdate(repo, future);
			}
		};

		setLayout(new BorderLayout());
		// The header is built first because it creates repoLabel and errorLabel, which the
		// following steps use.
		add(createHeaderPanel(allowRepositoryInteraction), BorderLayout.NORTH);
		// Creates the browser without restoring anything. If creation fails, errorLabel is added
		// to the centre later on the event thread.
		updateBrowser(false);
		// The panel starts with the no-selection label in the centre; displayHistory swaps it for
		// the browser once a repository is selected.
		add(repoLabel, BorderLayout.CENTER);
		// Sets the label text and the button state for the current selectedRepo.
		fireRepositorySelectionChanged();
	}

	/**
	 * Cleanup status listeners on repositories etc.
	 */
	public void dispose() {
		// Unsubscribing here means a later engine crash no longer recreates a browser for this
		// disposed panel.
		if (engineCrashSubscription != null) {
			engineCrashSubscription.unsubscribe();
		}
		if (browserComponent != null) {
			browserComponent.close();
			browserComponent = null;
		}
		if (repositoryManagerListener != null) {
			RepositoryManager.getInstance(null).removeRepositoryManagerListener(repositoryManagerListener);
			repositoryManagerListener = null;
		}
		// Removes the shared status listener from every repository known at this moment.
		for (VersionedServerRepository versionedRepo : VersionedRepositoryUtils.INSTANCE.getAllVersionedRepositories()) {
			versionedRepo.getStatus().removeStatusListener(statusListener);
		}
		// createBrowser creates the adapter as its very first step, so the adapter exists even
		// when the browser itself could not be created.
		callbackAdapter.destroy();
		// Removing the children is posted to the event thread, while the fields below are cleared
		// at once.
		SwingTools.invokeLater(this::removeAll);
		callbackAdapter = null;
		versionedRepositoryChooser = null;
		browser = null;
		selectedRepo = null;
		selectionListener = null;
		statusListener = null;
	}

	/**
	 * Show the history for the given Repository. This triggers a repaint of the contents.
	 *
	 * @param versionedRepo
	 * 		the repository to show the history for
	 */
	public void showHistory(VersionedServerRepository versionedRepo) {
		// A new history always starts on a page other than the uncommitted-changes page.
		showUncommittedChanges = false;
		if (allowRepositoryInteraction) {
			// Going through the chooser lets its item listener call displayHistory, which keeps
			// the combo box and the panel in sync. If this repository is already selected,
			// displayHistory is not called again.
			versionedRepositoryChooser.setSelectedItem(versionedRepo);
		} else {
			// Without a chooser, the history is displayed directly.
			displayHistory(versionedRepo);
		}
	}

	/**
	 * Creates the header and its action buttons.
	 *
	 * @param allowInteraction
	 * 		if buttons should be added
	 * @return the header JComponent
	 */
	private JComponent createHeaderPanel(final boolean allowInteraction) {
		// One GridBag row: caption and chooser (or the repository label), connect button, a
		// stretching filler, then the push, pull, restore and discard buttons.
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 10, 5, 5);
		repoLabel = new JLabel();
		repoLabel.setHorizontalAlignment(JLabel.CENTER);
		if (allowInteraction) {
			headerPanel.add(new ResourceLabel("versioning.history.project"), gbc);
			gbc.gridx++;
			gbc.insets = new Insets(10, 5, 5, 5);
			versionedRepositoryChooser = createRepoChooser();
			headerPanel.add(versionedRepositoryChooser, gbc);
		} else {
			headerPanel.add(repoLabel, gbc);
		}

		// Built here but added to the centre only when the browser is unavailable.
		errorLabel = new JLabel();
		errorLabel.setHorizontalAlignment(JLabel.CENTER);
		errorLabel.setText(I18N.getGUILabel("versioning.history.error.label"));
		errorLabel.setIcon(WARNING_ICON);

		if (allowInteraction) {
			gbc.gridx++;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(10, 5, 5, 20);
			connectButton = new JButton(new ResourceAction("versioning.history.connect") {

				@Override
				protected void loggedActionPerformed(ActionEvent e) {
					// The selection is read once into a local, so the whole action, including the
					// background thread, works on one repository even if the selection changes
					// meanwhile.
					VersionedServerRepository repo = selectedRepo;
					// Only adapter repositories can connect; for any other repository type, a
					// click does nothing.
					if (repo instanceof VersionedRepositoryAdapter) {
						VersionedRepositoryStatus repoStatus = repo.getStatus();
						if (!repoStatus.isConnected()) {
							// Connecting runs on a progress thread off the event thread and shows
							// indeterminate progress; nothing happens if the repository is already
							// connected.
							ProgressThread refreshProject = new ProgressThread("versioning.connect", false, repo.getName()) {

								@Override
								public void run() {
									((VersionedRepositoryAdapter) repo).connect();
								}
							};
							refreshProject.setIndeterminate(true);
							refreshProject.start();
						}
					}
				}
			});
			connectButton.setRolloverEnabled(true);
			connectButton.setContentAreaFilled(false);
			connectButton.putClientProperty("button_paint_as_toolbar_button", true);
			headerPanel.add(connectButton, gbc);
		}

		// An empty label with weightx 1 takes up all extra width, which pushes the following
		// buttons to the right edge.
		gbc.gridx++;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		headerPanel.add(new JLabel(), gbc);

		if (allowInteraction) {
			gbc.gridx++;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(10, 5, 5, 20);
			pushButton = new JButton(new ResourceAction("versioning.history.commit_and_push_empty") {

				@Override
				protected void loggedActionPerformed(ActionEvent e) {
					VersionedServerRepository repo = selectedRepo;
					if (repo instanceof VersionedRepositoryAdapter) {
						VersionedRepositoryStatus repoStatus = repo.getStatus();
						// When the remote origin is missing, the push button creates the project
						// on the server again instead of committing.
						if (!repoStatus.isRemoteOriginExisting()) {
							// Create new remote origin
							CompletableFuture<Boolean> creationFuture = new CompletableFuture<>();
							// Registering the future first marks an operation in progress, so this
							// repository's buttons stay disabled until the finally block completes
							// the future.
							startWorkerWaitingForUpdate(repo, creationFuture);
							ProgressThread createProject = new ProgressThread("versioning.recreate_origin", false, repo.getName()) {

								@Override
								public void run() {
									try {
										ServerClient client = (ServerClient) RMServerClientProvider.INSTANCE.getClient(repo.getRMServerConfiguration());
										// The server-side git repository name is taken from the
										// repository's git URL.
										String gitRepoName = VersionedRepositoryUtils.INSTANCE.getGitRepoName(repo.getGitUrl().toString(), true);
										// The configured server user becomes the owner of the
										// recreated project.
										VersionedRepositoryRequest.RepositoryPermission permission = new VersionedRepositoryRequest.RepositoryPermission();
										permission.setGroupName(repo.getRMServerConfiguration().getUsername());
										permission.setPrivilege(VersionedRepositoryRequest.RepositoryPrivilege.OWNER);
										ObjectMapper mapper = new ObjectMapper();
										// The keyset of the repository's encryption context is
										// serialized to JSON and mapped onto the request's secret.
										// If serialization fails, the provider returns null and
										// the project is created without a secret.
										String keysetJson = new FakeEncryptionProvider(repo.getEncryptionContext()).getKeysetAsJSON();
										VersionedRepositoryRequest.RepositorySecret secret = null;
										if (keysetJson != null) {
											secret = mapper.readValue(keysetJson, VersionedRepositoryRequest.RepositorySecret.class);
										}
										// The project keeps its name and an empty third argument,
										// and keeps the repository's current LFS setting. A
										// refresh follows so that the status, and through its
										// listener the buttons, reflect the new origin.
										client.createVersionedRepository(gitRepoName,
												repo.getName(), "", secret,
												Collections.singletonList(permission),
												repo.getStatus().isLfsEnabled());
										((VersionedRepositoryAdapter) repo).refresh();
									} catch (IOException | RepositoryException ex) {
										// A failure is shown to the user and also logged together
										// with the server alias.
										SwingTools.showSimpleErrorMessage("versioning.recreate_origin_failed", ex);
										LogService.getRoot().log(Level.WARNING, I18N.getMessage(LogService.getRoot()
														.getResourceBundle(),
												"com.solrevex.extension.remote.repository.versioned.server_access_failed",
												repo.getRMServerConfiguration().getAlias()), ex);
									} finally {
										// signal end of operation
										creationFuture.complete(false);
									}
								}
							};
							createProject.setIndeterminate(true);
							createProject.addDependency(createProject.getID());
							createProject.start();
						} else {
							// With an origin present, the work is handed to the commit-and-push
							// action.
							GitCommitAndPushAction.gitCommitAndPush((VersionedRepositoryAdapter) repo);
						}
					}
				}
			});
			pushButton.setRolloverEnabled(true);
			pushButton.setContentAreaFilled(false);
			pushButton.putClientProperty("button_paint_as_toolbar_button", true);
			headerPanel.add(pushButton, gbc);

			gbc.gridx++;
			gbc.insets = new Insets(10, 0, 5, 25);
			pullButton = new JButton(new ResourceAction("versioning.history.pull_empty") {

				@Override
				protected void loggedActionPerformed(ActionEvent e) {
					VersionedServerRepository repo = selectedRepo;
					if (repo instanceof VersionedRepositoryAdapter) {
						// Pull is handed to the pull action; repositories that are not adapters
						// ignore the click.
						GitPullAction.gitPull((VersionedRepositoryAdapter) repo);
					}
				}
			});
			pullButton.setRolloverEnabled(true);
			pullButton.setContentAreaFilled(false);
			pullButton.putClientProperty("button_paint_as_toolbar_button", true);
			headerPanel.add(pullButton, gbc);

			restoreButton = new JButton(new ResourceAction("versioning.history.restore") {

				@Override
				protected void loggedActionPerformed(ActionEvent e) {
					VersionedServerRepository repo = selectedRepo;
					// displayedHash is set when the page reports a selected commit; while it is
					// null no commit is shown, and the click is ignored.
					String hash = displayedHash;
					if (repo instanceof VersionedRepositoryAdapter && hash != null) {
						GitRevertToCommitAction.gitRevertToCommit((VersionedRepositoryAdapter) repo, hash);
					}
				}
			});
			restoreButton.setRolloverEnabled(true);
			restoreButton.setContentAreaFilled(false);
			restoreButton.putClientProperty("button_paint_as_toolbar_button", true);
			headerPanel.add(restoreButton, gbc);

			discardButton = new JButton(new ResourceAction("versioning.history.discard") {

				@Override
				protected void loggedActionPerformed(ActionEvent e) {
					VersionedServerRepository repo = selectedRepo;
					if (repo instanceof VersionedRepositoryAdapter) {
						// Discarding local changes is handed to the action that performs a hard
						// reset.
						GitDiscardLocalChangesAction.gitResetHard((VersionedRepositoryAdapter) repo);
					}
				}
			});
			discardButton.setRolloverEnabled(true);
			discardButton.setContentAreaFilled(false);
			discardButton.putClientProperty("button_paint_as_toolbar_button", true);
			headerPanel.add(discardButton, gbc);
		}

		return headerPanel;
	}

	/**
	 * "Fires" an update for the selected repository, updating the labels and buttons accordingly.
	 */
	private void fireRepositorySelectionChanged() {
		VersionedServerRepository repo = selectedRepo;
		if (repo != null) {
			repoLabel.setText(repo.getName());
		} else {
			repoLabel.setText(I18N.getGUILabel("versioning.history.no_repo_selected.label"));
			repoLabel.setIcon(INFORMATION_ICON);
		}
		// Each selection change clears the displayed commit, and the same call refreshes the
		// buttons.
		setDisplayedHashAndUpdateButtons(null);
	}

	/**
	 * Display correct buttons for the chosen repository
	 *
	 * @param repo
	 *            the currently selected repository
	 * @param repoStatus
	 *            the status of the current repository
	 */
	private void updateButtons(NewVersionedRepository repo, final VersionedRepositoryStatus repoStatus) {
		// Without interaction the buttons were never created.
		if (!allowRepositoryInteraction) {
			return;
		}
		// Compared by identity, so status events from other repositories are dropped.
		if (repo != selectedRepo) {
			return;
		}
		// A null status is how callers signal that no repository is selected.
		boolean noRepoSelected = repoStatus == null;
		// The work runs on the event thread, because this method is also called from worker
		// threads and status listeners.
		SwingTools.invokeLater(() -> {
			if (!noRepoSelected) {
				if (repo instanceof VersionedRepositoryAdapter) {
					String tooltip = "<html>" + ToolTipProviderHelper.getTip((VersionedRepositoryAdapter)repo) + "</html>";
					versionedRepositoryChooser.setToolTipText(tooltip);
				} else {
					versionedRepositoryChooser.setToolTipText(null);
				}
				versionedRepositoryChooser.repaint();
			}

			// Default texts and tooltips are reset on every call; the state checks below then
			// override them where needed.
			pullButton.setText(I18N.getGUIMessage("gui.action.versioning.history.pull_empty.label"));
			pushButton.setText(I18N.getGUIMessage("gui.action.versioning.history.commit_and_push_empty.label"));
			restoreButton.setText(I18N.getGUIMessage("gui.action.versioning.history.restore.label"));
			discardButton.setText(I18N.getGUIMessage("gui.action.versioning.history.discard.label"));
			pullButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.pull_empty.tip"));
			pushButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.commit_and_push_empty.tip"));
			restoreButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.restore.tip"));
			discardButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.discard.tip"));

			// Counts as connected only when the repository is both connected and initialized.
			boolean connected = !noRepoSelected && repoStatus.isConnected() && repoStatus.isInitialized();
			// Treated as known when nothing is selected, so the broken-encryption tooltips never
			// appear for an empty selection.
			boolean encryptionContextKnown = noRepoSelected || repoStatus.isEncryptionContextKnown();
			boolean gitOperationInProgress = repo != null && getGitOperationInProgressCountForRepo(repo).get() > 0;
			boolean canRecreateProject = !noRepoSelected && !repoStatus.isRemoteOriginExisting();
			boolean canPushEntireBranch = !noRepoSelected && !repoStatus.isRemoteTrackingBranchExisting();

			// Connect is offered only for a selected repository whose encryption is known, which
			// is not connected, and whose origin still exists.
			boolean connectVisible = !noRepoSelected && encryptionContextKnown && !connected && !canRecreateProject;
			// Example, with a repository selected: a displayed commit hides pull and push and
			// shows restore. The uncommitted-changes page with no commit shows push and discard.
			// With neither, pull shows when the origin exists or the encryption is unknown, and
			// push shows too.
			boolean pullVisible = noRepoSelected ||
					((displayedHash == null && !showUncommittedChanges) && (!canRecreateProject || !encryptionContextKnown));
			boolean pushVisible = noRepoSelected || (displayedHash == null);
			boolean restoreSnapshotVisible = (displayedHash != null) && !showUncommittedChanges && !noRepoSelected;
			boolean discardChangesVisible = (displayedHash == null && showUncommittedChanges) && !noRepoSelected;

			connectButton.setVisible(connectVisible);
			pullButton.setVisible(pullVisible);
			pushButton.setVisible(pushVisible);
			restoreButton.setVisible(restoreSnapshotVisible);
			discardButton.setVisible(discardChangesVisible);

			int behindNumber = noRepoSelected ? 0 : repoStatus.getNumberOfCommitsBehind();
			// Local changes and commits ahead are added together; for example, 2 changed files and
			// 3 unpushed commits give 5, which the push label shows.
			int aheadNumber = noRepoSelected ? 0 : repoStatus.getNumberOfLocalChanges() + repoStatus.getNumberOfCommitsAhead();
			boolean canPushSomethingInTheory = !noRepoSelected && connected && aheadNumber > 0;
			boolean canPullSomethingInTheory = !noRepoSelected && behindNumber > 0;

			// Pull also needs a remote tracking branch to exist.
			boolean pullEnabled = pullVisible && !noRepoSelected && !gitOperationInProgress &&
					encryptionContextKnown && connected &&
					(repoStatus.isRemoteTrackingBranchExisting());
			// Push is enabled when the origin is missing (recreate the project), when the branch
			// is missing (push the whole branch), or when the repository is connected and has
			// something ahead.
			boolean pushEnabled = pushVisible && !noRepoSelected && !gitOperationInProgress &&
					encryptionContextKnown &&
					(canRecreateProject || canPushEntireBranch || (connected && canPushSomethingInTheory));
			boolean restoreSnapshotEnabled = restoreSnapshotVisible && !gitOperationInProgress && encryptionContextKnown;
			boolean discardChangesEnabled = discardChangesVisible && !gitOperationInProgress;

			pullButton.setEnabled(pullEnabled);
			pushButton.setEnabled(pushEnabled);
			restoreButton.setEnabled(restoreSnapshotEnabled);
			discardButton.setEnabled(discardChangesEnabled);

			// Labels and tooltips are refined only for a selected repository that is connected or
			// whose origin is missing; all other cases keep the defaults set above.
			if (!noRepoSelected && (connected || canRecreateProject)) {
				if (!encryptionContextKnown) {
					pushButton.setToolTipText(I18N.getGUIMessage(BROKEN_ENCRYPTION_TOOLTIP));
					pullButton.setToolTipText(I18N.getGUIMessage(BROKEN_ENCRYPTION_TOOLTIP));
					restoreButton.setToolTipText(I18N.getGUIMessage(BROKEN_ENCRYPTION_TOOLTIP));
					discardButton.setToolTipText(I18N.getGUIMessage(BROKEN_ENCRYPTION_TOOLTIP));
				} else {
					// This order sets the precedence: a missing origin wins over a missing branch,
					// which wins over the label with the count.
					if (canRecreateProject) {
						pushButton.setText(I18N.getGUIMessage("gui.action.versioning.history.commit_and_push_remote_origin_missing.label"));
						pushButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.commit_and_push_remote_origin_missing.tip"));
					} else if (canPushEntireBranch) {
						pushButton.setText(I18N.getGUIMessage("gui.action.versioning.history.commit_and_push_branch_missing.label"));
						pushButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.commit_and_push_branch_missing.tip"));
					} else if (canPushSomethingInTheory) {
						// display real text if update is possible
						pushButton.setText(I18N.getGUIMessage("gui.action.versioning.history.commit_and_push.label", aheadNumber));
						pushButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.commit_and_push.tip"));
					}
					// The pull label shows the number of commits only when pull is enabled and the
					// repository is at least one commit behind.
					if (pullEnabled && canPullSomethingInTheory) {
						// similar for pull
						pullButton.setText(I18N.getGUIMessage("gui.action.versioning.history.pull.label", behindNumber));
						pullButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.pull.tip"));
					}
					// The in-progress tooltips replace any tooltip set above.
					if (gitOperationInProgress) {
						pullButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.operation_in_progress.tip"));
						pushButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.operation_in_progress.tip"));
						restoreButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.operation_in_progress.tip"));
						discardButton.setToolTipText(I18N.getGUIMessage("gui.action.versioning.history.operation_in_progress.tip"));
					}
				}
			}
		});

	}

	/**
	 * Creates a new browser using the given adapter.
	 *
	 * @return the initialized browser
	 */
	private Browser createBrowser() {
		// Each browser gets a new adapter that can read the selected repository, report the
		// displayed commit hash and report the current page name.
		callbackAdapter = new CallbackAdapterVersioning(this::getSelectedRepo, this::setDisplayedHashAndUpdateButtons, this::setDisplayedPage);
		Browser browser = BrowserFactory.createBrowser(RenderingMode.OFF_SCREEN);
		// Page console output is logged at INFO in development builds and at FINE otherwise.
		Level logLevel = SolreVex.getVersion().isDevelopmentBuild() ? Level.INFO : Level.FINE;
		browser.on(ConsoleMessageReceived.class, e -> LogService.getRoot().log(logLevel, "Versioning History: " + e.consoleMessage().message()));

		// log load errors, except for blank pages
		browser.navigation().on(FrameLoadFailed.class, event -> {
			// Failed loads of about:blank are not logged.
			if (!"about:blank".equals(event.url())) {
				LogService.getRoot().log(Level.WARNING, "Versioning History load error: " + event.url() + " : " + event.error());
			}
		});

		// The previous subscription is removed, so only this browser's engine crash triggers
		// updateBrowser.
		if (engineCrashSubscription != null) {
			engineCrashSubscription.unsubscribe();
		}
		// listen for crashed browser engines
		engineCrashSubscription = browser.engine().on(EngineCrashed.class, event -> updateBrowser(true));

		// add new instance of adapter
		BrowserUtilities.registerJavaCallbackObject(browser, "rm_api", callbackAdapter);
		return browser;
	}

	/**
	 * Tracks the currently displayed page to serve button enabling/disabling logic.
	 *
	 * @param page
	 * 		the page currently displayed
	 */
	private void setDisplayedPage(String page) {
		// Any other page name, including null, clears the flag. This method does not refresh the
		// buttons; that happens on the next hash or status update.
		showUncommittedChanges = "LOCAL_CHANGES_DETAIL_PAGE".equals(page);
	}

	/**
	 * Getter passed to the browser callback for a versioned repository to show
	 *
	 * @return the selected versioned repo
	 */
	private VersionedServerRepository getSelectedRepo() {
		return selectedRepo;
	}

	/**
	 * Sets the displayed hash to the given one and updated buttons accordingly.
	 *
	 * @param hash
	 * 		the new displayed hash
	 */
	private void setDisplayedHashAndUpdateButtons(String hash) {
		displayedHash = hash;
		// The status is read from the selected repository; with nothing selected, null makes
		// updateButtons treat the selection as empty.
		updateButtons(selectedRepo, selectedRepo != null ? selectedRepo.getStatus() : null);
		// Usage is recorded only when an actual commit is shown.
		if (hash != null && selectedRepo != null) {
			VersionedRepositoryUtils.INSTANCE.logUsageStats(selectedRepo, "snapshot_viewed");
		}
	}

	/**
	 * Create combo box for repository selection.
	 *
	 * @return combo box
	 */
	private JComboBox<VersionedServerRepository> createRepoChooser() {
		// The model starts with the leading null entry.
		JComboBox<VersionedServerRepository> comboBox = new JComboBox<>(createRepositoryVector());
		comboBox.setPreferredSize(SELECTOR_SIZE);

		this.selectionListener = e -> {
			// Compared by identity. Item listeners receive both a deselect and a select event, and
			// by the first event the combo box already reports the new item; this check makes the
			// second event a no-op and also skips reselection of the current repository.
			if (comboBox.getSelectedItem() != selectedRepo) {
				displayHistory((VersionedServerRepository) comboBox.getSelectedItem());
			}
		};
		comboBox.addItemListener(selectionListener);

		// Covers the repositories that exist now; repositoryWasAdded registers the listener on
		// repositories added later.
		for (VersionedServerRepository versionedRepo : VersionedRepositoryUtils.INSTANCE.getAllVersionedRepositories()) {
			versionedRepo.getStatus().addStatusListener(statusListener);
		}
		repositoryManagerListener = new RepositoryManagerListener() {

			@Override
			public void repositoryWasAdded(Repository repository) {
				// Repositories that are not versioned do not appear in the chooser.
				if (!(repository instanceof VersionedServerRepository)) {
					return;
				}
				VersionedServerRepository newVersionedRepo = (VersionedServerRepository) repository;
				newVersionedRepo.getStatus().addStatusListener(statusListener);

				// selection changes when adding
				VersionedServerRepository currentlySelected = (VersionedServerRepository) comboBox.getSelectedItem();
				// The selection listener is detached while the model is replaced and the old item
				// is reselected, so neither step calls displayHistory. It is detached only when
				// something is selected.
				if (currentlySelected != null) {
					comboBox.removeItemListener(selectionListener);
				}
				// The model is rebuilt from the current repository list, with the null entry
				// first.
				comboBox.setModel(new DefaultComboBoxModel<>(createRepositoryVector()));
				if (currentlySelected != null) {
					// Restores the previous selection in the new model.
					comboBox.setSelectedItem(currentlySelected);
					comboBox.addItemListener(selectionListener);
				}
			}

			@Override
			public void repositoryWasRemoved(Repository repository) {
				if (!(repository instanceof VersionedServerRepository)) {
					return;
				}

				VersionedServerRepository currentlySelected = (VersionedServerRepository) comboBox.getSelectedItem();
				if (currentlySelected != null) {
					comboBox.removeItemListener(selectionListener);
				}
				comboBox.setModel(new DefaultComboBoxModel<>(createRepositoryVector()));
				// if it was the selected, force an update
				if (currentlySelected != null) {
					// A removed repository is not reselected, so the new model's own selection
					// stays: its first element, the null entry.
					if (currentlySelected != repository) {
						comboBox.setSelectedItem(currentlySelected);
					}
					comboBox.addItemListener(selectionListener);
					// The history is displayed even if the selection did not change, which reloads
					// the page, or clears it when the selected repository was removed.
					displayHistory((VersionedServerRepository) comboBox.getSelectedItem());
				}
			}
		};
		RepositoryManager.getInstance(null).addRepositoryManagerListener(repositoryManagerListener);

		// Shows the repository name; for adapters it adds the state in small gray text and the
		// repository's icon.
		comboBox.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				VersionedServerRepository versionedRepo = (VersionedServerRepository) value;
				if (versionedRepo != null) {
					StringBuilder sb = new StringBuilder();
					sb.append("<html>");
					sb.append("<div>");
					sb.append("<span>");
					sb.append(versionedRepo.getName());
					sb.append("</span>");
					if (versionedRepo instanceof VersionedRepositoryAdapter) {
						sb.append("<span style=\"font-size: x-small; color: gray;\">");
						sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
						sb.append("(");
						VersionedRepositoryAdapter versionedRepoAdapter = (VersionedRepositoryAdapter) versionedRepo;
						String state = versionedRepoAdapter.getState();
						// Strips the localized project-state label plus two more characters from
						// the front of the state; for example, a 7-character label makes the state
						// start at index 9.
						state = state.substring(I18N.getGUIMessage("gui.repository.versioned_new.state_project.label").length() + 2);
						sb.append(state);
						sb.append(")");
						sb.append("</span>");

						label.setIcon(RepositoryTreeCellRenderer.getRepositoryIcon(versionedRepoAdapter.getIconName()));

					}
					sb.append("</div>");
					sb.append("</html>");
					label.setText(sb.toString());
				} else {
					// The null entry is shown as a dash.
					label.setText("  -  ");
				}
				return label;
			}
		});

		// Starts with the null entry, meaning no repository is selected.
		comboBox.setSelectedIndex(0);
		comboBox.putClientProperty("input_dark_bg", true);
		return comboBox;
	}

	/**
	 * Creates the data for the repository selection combo box.
	 *
	 * @return repository data
	 */
	private Vector<VersionedServerRepository> createRepositoryVector() {
		Vector<VersionedServerRepository> vector = new Vector<>();
		// A null first element lets the user clear the selection.
		vector.add(null); // allow to remove the selection
		vector.addAll(VersionedRepositoryUtils.INSTANCE.getAllVersionedRepositories());
		return vector;
	}

	/**
	 * Displays the history for the given repository.
	 *
	 * @param versionedRepo
	 * 		repo to display
	 */
	private void displayHistory(final VersionedServerRepository versionedRepo) {
		// Remembered before overwriting, because only a change away from no selection needs the
		// centre component swapped.
		boolean wasNull = selectedRepo == null;
		selectedRepo = versionedRepo;

		String logType = "versioned_repository";
		// Clearing the selection takes the browser or the error label out of the centre and puts
		// the no-selection label there.
		if (versionedRepo == null) {
			if (browser != null) {
				remove(browserComponent.getComponent());
				browser.mainFrame().ifPresent(f -> {
					// Loading an empty document clears the previous repository's page from the
					// browser.
					f.loadHtml("<html></html>");
				});
			} else {
				remove(errorLabel);
			}
			add(repoLabel, BorderLayout.CENTER);
			revalidate();
			repaint();
		} else {
			// Switching from one repository to another keeps the browser in place and only reloads
			// the page.
			if (wasNull) {
				remove(repoLabel);
				if (browser != null) {
					add(browserComponent.getComponent(), BorderLayout.CENTER);
					revalidate();
				} else {
					// The browser is null after dispose or after a failed first creation, so the
					// error label is shown instead.
					LogService.getRoot()
							.log(Level.SEVERE,
									"Cannot display history when browser is null! Was this called after the panel was disposed?");
					add(errorLabel, BorderLayout.CENTER);
					revalidate();
					repaint();
				}
			}
			// Usage logging uses the statistics type of the server's authentication type; with no
			// selection it keeps "versioned_repository".
			logType = versionedRepo.getRMServerConfiguration().getAuthenticationType().getActionStatisticsType(true);
			// The page's adapter reads selectedRepo through getSelectedRepo, which was already
			// updated above.
			reloadHTMLPage();
			showUncommittedChanges = false;
		}
		// Refreshes the label, clears the displayed commit and updates the buttons.
		fireRepositorySelectionChanged();
		ActionStatisticsCollector.INSTANCE.log(logType, "history_panel_selected", VersionedRepositoryUtils.INSTANCE.getLoggingUID(versionedRepo));
	}

	/**
	 * Creates and starts a worker that waits for the completion of the given future and then repaints this history panel.
	 * During this waiting time, {@link #getGitOperationInProgressCountForRepo(NewVersionedRepository)} will be incremented by one.
	 */
	private void startWorkerWaitingForUpdate(NewVersionedRepository repo, CompletableFuture<Boolean> future) {
		MultiSwingWorker<Boolean, Void> waitingWorker = new MultiSwingWorker<Boolean, Void>() {

			@Override
			protected Boolean doInBackground() throws Exception {
				// Counting starts in the background thread, and the buttons are refreshed at once
				// so they show the disabled state.
				getGitOperationInProgressCountForRepo(repo).incrementAndGet();
				updateButtons(repo, repo.getStatus());
				// Blocks this worker until the operation completes; a true result means the
				// history has to be reloaded.
				return future.get();
			}

			@Override
			protected void done() {
				try {
					// The page is reloaded only for a true result and only if the repository is
					// still selected. Exceptions from get, such as a failed future, are ignored.
					if (get() && repo == selectedRepo) {
						showUncommittedChanges = false;
						setDisplayedHashAndUpdateButtons(null);
						reloadHTMLPage();
					}
				} catch (Exception e) {
					// ignore
				} finally {
					// Runs in all cases, so the counter always returns to its earlier value and
					// the buttons are enabled again.
					getGitOperationInProgressCountForRepo(repo).decrementAndGet();
					updateButtons(repo, repo.getStatus());
				}
			}
		};
		waitingWorker.start();
	}

	/**
	 * Returns the current operation count for a versioned repo.
	 *
	 * @return the number of git operations in progress for this repository
	 */
	private AtomicInteger getGitOperationInProgressCountForRepo(NewVersionedRepository repo) {
		// Keyed by repository name, so two repository objects with the same name share one
		// counter.
		return gitOperationInProgressCount.computeIfAbsent(repo.getName(), k -> new AtomicInteger(0));
	}

	/**
	 * Creates a new browser instance. Is also called after a crash of the browser engine.
	 *
	 * @param restore
	 * 		whether the browser replaces a crashed one and the displayed history should be restored
	 */
	private void updateBrowser(boolean restore) {

		// The crashed component is removed only when it was on display, that is, while a
		// repository is selected.
		if (restore && selectedRepo != null && browserComponent != null) {
			Component crashedComponent = browserComponent.getComponent();
			SwingTools.invokeLater(() -> remove(crashedComponent));
		}
		// Removes an error label left by an earlier failed attempt.
		SwingTools.invokeLater(() -> remove(errorLabel));

		try {
			browser = createBrowser();
			browserComponent = HTML5ComponentFactory.createBrowserComponent(browser);
			// Puts the new component back and reloads only when a repository is selected;
			// otherwise displayHistory adds the component later.
			if (restore && selectedRepo != null) {
				SwingTools.invokeLater(() -> {
					add(browserComponent.getComponent(), BorderLayout.CENTER);
					revalidate();
				});
				reloadHTMLPage();
				// A reload always leaves the uncommitted-changes page.
				showUncommittedChanges = false;
			}
		} catch (Throwable t) {
			LogService.getRoot().log(Level.SEVERE, "Failed to create browser to display Snapshot History panel", t);
			SwingTools.invokeLater(() -> {
				add(errorLabel, BorderLayout.CENTER);
				revalidate();
			});
		}
	}

	/**
	 * Reloads the HTML page for the current project. Depending on whether the system property indicating development mode
	 * is true or false, this uses livereload:// or resources:// absolute URL.
	 */
	private void reloadHTMLPage() {
		// Nothing is loaded while the browser is missing.
		if (browser == null) {
			return;
		}
		if (BrowserUtilities.WEBAPP_DEVELOPMENT_ACTIVATED) {
			LogService.getRoot()
					.log(Level.INFO,
							"System property 'webappDevMode' is ENABLED! Changing Snapshot History resource lookup path to 'livereload://extensions/solrevex-extension-remote-repository/src/main/resources/...'");
			browser.mainFrame().ifPresent(f -> {
				f.loadUrl("livereload://extensions/solrevex-extension-remote-repository/src/main/resources/" + INDEX_PATH);
			});
		} else {
			browser.mainFrame().ifPresent(f -> {
				f.loadUrl("resources://" + INDEX_PATH);
			});
		}

	}

	/**
	 * Encryption provider that gives access to the keyset of an encryption context, so that it can be sent along when
	 * re-creating the project.
	 *
	 */
	private static final class FakeEncryptionProvider extends EncryptionProvider {

		/**
		 * Construct a symmetric encryption provider for the given context.
		 *
		 * @param context
		 * 		the context identifier
		 */
		private FakeEncryptionProvider(final String context) {
			// Always uses symmetric encryption for the given context.
			super(context, EncryptionType.SYMMETRIC);
		}

		/**
		 * Writes the current keyset handle of the encryption provider including all crypto keys in this keyset (incl. non-primary
		 * ones!) as JSON. <br/>
		 * Can be used to re-create encryption in case the keyset is lost.
		 *
		 * @return the keyset as a JSON snippet or {@code null} if something goes catastrophically wrong
		 */
		private String getKeysetAsJSON() {
			// Writes every key of the keyset handle as cleartext JSON through Tink into memory,
			// then decodes the bytes as UTF-8.
			try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
				CleartextKeysetHandle.write(getKeysetHandle(), JsonKeysetWriter.withOutputStream(baos));
				return baos.toString(StandardCharsets.UTF_8.name());
			} catch (Exception e) {
				// Any exception is logged, and the method then returns null, which the caller
				// treats as "no secret".
				LogService.getRoot().log(Level.WARNING, "Failed to get encryption for project to re-create it on the AI Hub", e);
			}
			return null;
		}
	}

}
