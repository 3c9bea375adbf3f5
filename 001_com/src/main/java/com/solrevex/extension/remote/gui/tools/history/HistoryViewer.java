package com.solrevex.extension.remote.gui.tools.history;

import com.solrevex.ProcessStorageListener;
import com.solrevex.RepositoryProcessLocation;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteProcessEntry;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.processeditor.ExtendedProcessEditor;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceDockKey;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.UpdateQueue;
import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.operator.Operator;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.internal.remote.RemoteContentManager;
import com.solrevex.repository.internal.remote.RemoteInfoService;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.ResponseContainer;
import com.solrevex.repository.internal.remote.model.ProcessContentsResponse;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PasswordInputCanceledException;
import com.solrevex.tools.WebServiceTools;
import com.solrevex.tools.XMLException;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * The view showing all revisions of the currently selected process.
 */
@Deprecated
public class HistoryViewer extends JPanel implements Dockable {

	/** Serial version UID */
	private static final long serialVersionUID = -9196920760241729834L;

	/** The key for the version column. */
	private static final String VERSION = I18N.getGUILabel("history.version");

	/** The key for the date column. */
	private static final String DATE = I18N.getGUILabel("history.date");

	/** The key for the changed by column. */
	private static final String CHANGED_BY = I18N.getGUILabel("history.changed_by");

	/** The key for the actions column. */
	private static final String ACTIONS = I18N.getGUILabel("history.actions");

	/** The label of the open action. */
	private static final String OPEN = I18N.getGUILabel("history.open");

	/** The file name of the information icon. */
	private static final String INFORMATION_ICON_URL = SwingTools.getIconPath(
			"24/" + I18N.getGUILabel("history.information.icon")).toString();

	/** The file name of the warning icon. */
	private static final String WARNING_ICON_URL = SwingTools.getIconPath(
			"24/" + I18N.getGUILabel("history.warning.icon")).toString();

	/** The label that is shown, when there is no process in the editor. */
	private static final String NO_PROCESS_MESSAGE = I18N.getGUILabel("history.no_process_in_history");

	/** A thread local version of the parser for dates from JSON strings. */
	private static final ThreadLocal<DateFormat> SERVER_DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ssXXX"));

	/** A thread local version of the parser for dates that should be displayed. */
	private static final ThreadLocal<DateFormat> SIMPLE_DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	/**
	 * Sorts the {@link ProcessVersion}s starting with the highest revision/version number.
	 */
	private class ProcessVersionComparator implements Comparator<ProcessVersion> {

		@Override
		public int compare(ProcessVersion o1, ProcessVersion o2) {
			// Null revisions sort before all non-null ones, so they appear at the top of the
			// table, above the highest numbered revision.
			String revisionStr1 = o1.getRevision();
			String revisionStr2 = o2.getRevision();
			if (revisionStr1 == null && revisionStr2 == null) {
				return 0;
			}
			if (revisionStr1 == null && revisionStr2 != null) {
				return -1;
			}
			if (revisionStr1 != null && revisionStr2 == null) {
				return 1;
			}

			try {
				int revision1 = Integer.parseInt(revisionStr1);
				int revision2 = Integer.parseInt(revisionStr2);

				// revision numbers should be sorted descendingly, so the comparison result is multiplied by -1
				return Integer.compare(revision1, revision2) * -1;
			} catch (NumberFormatException e) {
				// numbers could not be parsed, fall back to simple string comparison
				// comparison result is multiplied by -1, because we want descending sorting (numbers also sort descendingly above)
				return revisionStr1.compareTo(revisionStr2) * -1;
			}
		}
	}

	/**
	 * A table model with fixed non-editable columns fitting to the {@link ProcessVersion}.
	 */
	private class HistoryTableModel extends DefaultTableModel {

		/** Serial version */
		private static final long serialVersionUID = 1L;

		/**
		 * The column order is relied on: the constructor sizes columns 0, 1 and 3 by index, and
		 * fillModel adds rows in this order.
		 */
		private HistoryTableModel() {
			this.addColumn(VERSION);
			this.addColumn(DATE);
			this.addColumn(CHANGED_BY);
			this.addColumn(ACTIONS);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

	}

	/** The key which makes this panel dockable in SolreVex Studio. */
	private final DockKey dockKey = new ResourceDockKey("history");

	/** Used to execute the load requests async. */
	private final UpdateQueue updateQueue;

	/** Caches if we are allowed to use the log for a server location. */
	private Map<String, Boolean> logAccess;

	/** The table of revisions. */
	private ExtendedJTable table;

	/** The currently visible repository location. */
	private RepositoryLocation currentRepositoryLocation;

	/** The currently visible remote repository. */
	private RemoteRepository currentRemoteRepository;

	/** The currently visible process. */
	private com.solrevex.Process currentProcess;

	/** The label showing the location of the currently visible process. */
	private JLabel locationLabel;

	/** The label showing the error message when the repository cannot be used. */
	private JLabel errorLabel;

	/**
	 * If true, the revisions will be fetched in the background when a change in the selected process occurs. If false
	 * no background calls to the server will be made and the table contents will not be updated.
	 */
	private volatile boolean fetchUpdates;

	/**
	 * The lowest version, the history viewer supports.
	 */
	private static final VersionNumber MINIMUM_SOLREVEX_SEVER_VERSION = new VersionNumber(2, 3);

	/** Key used to place this panel inside a dock container */
	public static final String HISTORY_VIEWER_DOCK_KEY = "history";

	public HistoryViewer(final MainFrame mainframe) {
		this(null, mainframe);
	}

	public HistoryViewer(final DefaultTableModel model, final MainFrame mainframe) {
		super();
		this.dockKey.setDockGroup(MainFrame.DOCK_GROUP_ROOT);
		this.updateQueue = new UpdateQueue("history-view");
		this.logAccess = new HashMap<>();
		this.locationLabel = new JLabel(NO_PROCESS_MESSAGE);
		this.errorLabel = new JLabel();
		this.fetchUpdates = false;
		AbstractTableModel tableModel;
		// A custom model must have at least four columns, because columns 0, 1 and 3 are
		// configured by index below.
		if (model == null) {
			tableModel = new HistoryTableModel();
		} else {
			tableModel = model;
		}

		this.setLayout(new BorderLayout());

		// setup table
		this.table = new ExtendedJTable(tableModel, true, true, true);
		this.table.setRowHeight(32);
		this.table.setRowHighlighting(true);
		this.table.getColumnModel().getColumn(0).setPreferredWidth(80);
		// A large maximum width effectively removes the width cap, leaving only the preferred
		// width as a layout hint.
		this.table.getColumnModel().getColumn(0).setMaxWidth(999999);
		this.table.getColumnModel().getColumn(1).setPreferredWidth(400);
		this.table.getColumnModel().getColumn(1).setMaxWidth(999999);
		this.table.getColumnModel().getColumn(3).setPreferredWidth(80);
		this.table.getColumnModel().getColumn(3).setMaxWidth(999999);
		this.table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					int colIndex = table.columnAtPoint(e.getPoint());
					final int rowIndex = table.rowAtPoint(e.getPoint());
					// A single click restores only on the actions column, while a double click
					// restores from any column.
					if ((e.getClickCount() == 1 && ACTIONS.equals(table.getColumnName(colIndex))) ||
							(e.getClickCount() == 2)) {
						restoreVersion(rowIndex);
					}
				}
			}
		});
		this.table.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {
				int colIndex = table.columnAtPoint(e.getPoint());
				if (ACTIONS.equals(table.getColumnName(colIndex))) {
					table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					table.setCursor(null);
				}
			}
		});
		// Background fetching is enabled only while the panel is part of a visible hierarchy. On
		// being added, the current state is checked and loaded again, because changes while it was
		// detached were not fetched.
		this.addAncestorListener(new AncestorListener() {

			@Override
			public void ancestorRemoved(final AncestorEvent event) {
				fetchUpdates = false;
			}

			@Override
			public void ancestorMoved(final AncestorEvent event) {
				// ignore
			}

			@Override
			public void ancestorAdded(final AncestorEvent event) {
				fetchUpdates = true;
				if (!isServerCompatible()) {
					return;
				}
				fetchRevisionsInBackground();
			}
		});
		if (mainframe != null) {
			mainframe.addProcessStorageListener(new ProcessStorageListener() {

				@Override
				public void stored(final com.solrevex.Process process) {
					fetchRevisions(process);
				}

				@Override
				public void opened(final com.solrevex.Process process) {
					// ignore
				}
			});
			mainframe.addExtendedProcessEditor(new ExtendedProcessEditor() {

				@Override
				public void setSelection(final List<Operator> selection) {
					// ignore
				}

				@Override
				public void processUpdated(final com.solrevex.Process process) {
					// ignore
				}

				@Override
				public void processChanged(final com.solrevex.Process process) {
					fetchRevisions(process);
				}

				@Override
				public void processViewChanged(final com.solrevex.Process process) {
					// ignore
				}
			});
		}

		this.locationLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.errorLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		this.errorLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// Until a compatible remote process is selected, the panel shows the wrong repository type
		// warning instead of the table.
		this.showInformation(I18N.getGUILabel("history.error.wrong_repository_type"), true);

		// The queue is started last, so background jobs only run once all fields and listeners
		// exist.
		this.updateQueue.start();
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public DockKey getDockKey() {
		return this.dockKey;
	}

	/**
	 * Fetches all revisions of the given {@link com.solrevex.Process} from the server. The {@link #table} is updated
	 * with the revisions.
	 *
	 * @param process
	 *            the process for which the revision numbers should be fetched and displayed.
	 */
	public void fetchRevisions(final com.solrevex.Process process) {
		clearModel();

		extractProcessInformation(process);

		// The compatibility check also chooses whether the table or a message is shown, so it runs
		// before the background fetch.
		if (!isServerCompatible()) {
			return;
		}

		fetchRevisionsInBackground();
	}

	/**
	 * Fetches all revisions for a entry from a repository.
	 *
	 * @param entry
	 *            the entry providing the repository and location for the history request.
	 */
	public void fetchRevisions(final DefaultRemoteProcessEntry entry) {
		clearModel();

		// Without a process, opening a restored revision builds its process location from the
		// current repository location.
		this.currentProcess = null;
		this.currentRemoteRepository = entry.getRepository();
		if (!isServerCompatible()) {
			return;
		}

		setCurrentRepositoryLocation(entry.getLocation());

		fetchRevisionsInBackground();
	}

	/**
	 * Loads the history of the current location from the client of the current repository. The asynchronous request is
	 * added to the {@link #updateQueue} and {@link #fillModel(ProcessVersion[])} is called with the parsed result from
	 * the server. Before loading, the {@link #table} is cleared as it may contain outdated information from past
	 * function calls.
	 */
	private void fetchRevisionsInBackground() {
		// When the panel is not in a visible hierarchy, no server request is made and the table
		// stays empty.
		if (!this.fetchUpdates) {
			return;
		}
		final RemoteRepository historyRepository = this.currentRemoteRepository;
		final RepositoryLocation historyLocation = getCurrentRepositoryLocation();
		ProgressThread updateThread = new ProgressThread("history.fetch_revisions") {

			@Override
			public void run() {
				// The model is cleared again inside the job, because an earlier queued job could
				// have filled the table after the caller's clear. This thread is not the event
				// dispatch thread, so the clear is posted with invokeLater.
				clearModel();

				if (historyRepository == null || historyLocation == null) {
					return;
				}

				try {
					ResponseContainer historyData = historyRepository.getClient()
							.loadRepositoryEntryHistory(historyLocation.getPath());
					try (BufferedReader streamReader = new BufferedReader(new InputStreamReader(historyData
							.getInputStream(), StandardCharsets.UTF_8))) {

					// Only a JSON content type is parsed. A null or other content type is logged
					// and shown as a warning, and the table stays empty.
					if(historyData.getContentType() != null && historyData.getContentType().contains("application/json")) {
						StringBuilder response = new StringBuilder();
						String inputStr;
						// Lines are joined without separators. That is fine for JSON, where line
						// breaks are only whitespace between tokens.
						while ((inputStr = streamReader.readLine()) != null) {
							response.append(inputStr);
						}

						fillModel(WebServiceTools.parseJsonString(response.toString(), ProcessVersion[].class, false));
					} else {
						LogService.log(LogService.getRoot(), Level.WARNING, null,
								"com.solrevex.gui.tools.history.HistoryViewer.error_loading_from_ra",
								new Object[] { historyRepository.getName(),
										"Wrong content type: Expected 'application/json' but received '" + historyData.getContentType() + "'" });
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								HistoryViewer.this.showInformation(I18N.getGUILabel("history.error.invalid_content",
										historyData.getContentType()), true);
							}
						});
					}
					}

				} catch (IOException | RepositoryException e) {
					LogService.log(LogService.getRoot(), Level.WARNING, e,
							"com.solrevex.gui.tools.history.HistoryViewer.error_loading_from_ra",
							new Object[] { historyRepository.getName(), e.toString() });
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							HistoryViewer.this.showInformation(I18N.getGUILabel("history.error.other", e.getMessage()), true);
						}
					});
				}
			}
		};
		this.updateQueue.executeBackgroundJob(updateThread);
	}

	/**
	 * Clears the {@link #table}'s model and replaces it with a fresh {@link HistoryTableModel}.
	 */
	private void clearModel() {
		// The model is replaced instead of emptied, and only on the event dispatch thread, as
		// Swing requires for table changes.
		if (SwingUtilities.isEventDispatchThread()) {
			this.table.setModel(new HistoryTableModel());
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					HistoryViewer.this.table.setModel(new HistoryTableModel());
				}
			});
		}
	}

	/**
	 * Fills the model asynchronously with the parsed response of the server. The input is displayed in descending revision
	 * number order.
	 *
	 * @param versions
	 *            the versions to display; they are sorted by this method.
	 */
	private void fillModel(final ProcessVersion[] versions) {
		// Sorting happens on the calling thread before the hand-off, so the array must not change
		// afterwards. An empty array yields an empty table.
		Arrays.sort(versions, new ProcessVersionComparator());
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				HistoryTableModel model = new HistoryTableModel();
				for (ProcessVersion v : versions) {
					String dateString = null;
					try {
						// A date the server format cannot parse is shown as the raw server string
						// rather than dropping the row.
						dateString = SIMPLE_DATE_FORMAT.get().format(SERVER_DATE_FORMAT.get().parse(v.getDate()));
					} catch (ParseException e) {
						dateString = v.getDate();
					}
					// The cell order must match the column order set up in HistoryTableModel.
					model.addRow(new String[] { v.getRevision(), dateString, v.getAuthor(),
							"<html><a href=''>" + OPEN + "</html>" });
				}
				HistoryViewer.this.table.setModel(model);
			}
		});
	}

	/**
	 * Takes location and repository information out of the given {@link com.solrevex.Process} and updates internal data
	 * structures.
	 *
	 * @param process
	 *            the process to take the information from, may be {@code null}
	 */
	private void extractProcessInformation(final com.solrevex.Process process) {
		// Both fields are reset first. An unsaved process, a process in a non-remote repository,
		// or a failing repository lookup leaves the repository null, and the compatibility check
		// then reports the wrong repository type.
		this.currentRemoteRepository = null;
		setCurrentRepositoryLocation(null);

		this.currentProcess = process;
		if (process != null) {
			setCurrentRepositoryLocation(process.getRepositoryLocation());
			if (getCurrentRepositoryLocation() != null) {
				try {
					Repository repo = getCurrentRepositoryLocation().getRepository();
					if (repo instanceof RemoteRepository) {
						this.currentRemoteRepository = (RemoteRepository) repo;
					}
				} catch (RepositoryException e) {
					// ignore, no remote repository is set
				}
			}
		}
	}

	/**
	 * Restores the revision in the given row by fetching the revision's contents from the server and then opening them
	 * asynchronously as a new process in the Studio.
	 *
	 * @param row
	 *            the table row for which a restore action was triggered.
	 */
	private void restoreVersion(final int row) {
		new ProgressThread("history.restore_revision") {

			@Override
			public void run() {
				if (HistoryViewer.this.currentRemoteRepository == null || getCurrentRepositoryLocation() == null) {
					return;
				}

				int versionIndex = -1;
				// The version column is found by its name, ignoring case, rather than by index.
				// With a custom model that has no VERSION column, restore silently does nothing.
				for (int i = 0; i < HistoryViewer.this.table.getModel().getColumnCount(); i++) {
					if (HistoryViewer.this.table.getModel().getColumnName(i).equalsIgnoreCase(VERSION)) {
						versionIndex = i;
						break;
					}
				}
				if (versionIndex != -1) {
					// The version cell must hold integer text, because it is passed as a revision
					// number to the content manager.
					int version = Integer.parseInt(String.valueOf(HistoryViewer.this.table.getModel()
							.getValueAt(row, versionIndex)));
					try {
						RemoteContentManager entryService = HistoryViewer.this.currentRemoteRepository
								.getContentManager();

						ProcessContentsResponse response = entryService.getProcessContents(
								getCurrentRepositoryLocation().getPath(), version);

						// A server-side error message is shown to the user and nothing is opened.
						if (response.getErrorMessage() != null) {
							SwingTools.showVerySimpleErrorMessage("history.restore_revision",
									response.getErrorMessage());
						} else {
							openProcess(response.getContents());
						}
					} catch (PasswordInputCanceledException e) {
						// Canceling entering password should be ignored.
					} catch (RepositoryException e) {
						SwingTools.showSimpleErrorMessage("history.restore_revision", e.getMessage(), new Object[] { e });
					}
				}
			}

		}.start();
	}

	/**
	 * Opens the given {@code processXML} String as a new process.
	 *
	 * @param processXML
	 *            a valid process XML definition.
	 */
	private void openProcess(final String processXML) {
		// process states 2 and 1 mean running and paused
		if (SolreVexGUI.getMainFrame().getProcessState() == 2
				|| SolreVexGUI.getMainFrame().getProcessState() == 1) {
			// Any answer other than 0 keeps the running process and cancels opening the revision.
			if (SwingTools.showConfirmDialog("close_running_process", 0) != 0) {
				return;
			}
		}
		// This is called whether or not a process was running, before the revision is loaded.
		SolreVexGUI.getMainFrame().stopProcess();

		ProgressThread openProgressThread = new ProgressThread("open_file") {

			@Override
			public void run() {
				getProgressListener().setTotal(100);
				getProgressListener().setCompleted(10);
				try {
					String encryptionContext = null;
					if (HistoryViewer.this.currentRepositoryLocation != null) {
						try {
							// If the encryption context cannot be obtained, the failure is logged
							// and the process is built with a null context.
							encryptionContext = HistoryViewer.this.currentRepositoryLocation.getRepository()
									.getEncryptionContext();
						} catch (RepositoryException e) {
							LogService.getRoot().log(Level.WARNING, "Failed to get process location", e);
						}
					}

					final com.solrevex.Process historyProcess = new com.solrevex.Process(processXML,
							encryptionContext);
					// The restored process takes the location of the process in the editor, or
					// else one built from the current repository location, so saving targets the
					// same entry.
					if (HistoryViewer.this.currentProcess != null) {
						historyProcess.setProcessLocation(HistoryViewer.this.currentProcess.getProcessLocation());
					} else {
						historyProcess.setProcessLocation(new RepositoryProcessLocation(
								HistoryViewer.this.getCurrentRepositoryLocation()));
					}

					// mark the opened revision so that saving it updates the revision
					historyProcess.getRootOperator().setUserData("update_revision_on_save",
							new RepositoryProcessLocation.SimpleBooleanUserData(true));

					// If the progress thread was cancelled after parsing, the editor is left
					// unchanged.
					if (isCancelled()) {
						return;
					}
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							SolreVexGUI.getMainFrame().setOpenedProcess(historyProcess);
						}
					});
				} catch (XMLException ex) {
					// Broken XML is handed to the main frame together with the same location
					// choice used for a successful open.
					SolreVexGUI.getMainFrame().handleBrokenProxessXML(
							HistoryViewer.this.currentProcess != null
									? HistoryViewer.this.currentProcess.getProcessLocation()
									: new RepositoryProcessLocation(HistoryViewer.this.getCurrentRepositoryLocation()),
							processXML, ex);
				} catch (Exception e) {
					SwingTools.showSimpleErrorMessage("while_loading", e, getCurrentRepositoryLocation(), e.getMessage());
				} finally {
					getProgressListener().complete();
				}
			}
		};

		openProgressThread.start();

	}

	/**
	 * Returns the currently visible repository location.
	 *
	 * @return the currently displayed repository location.
	 */
	private RepositoryLocation getCurrentRepositoryLocation() {
		return this.currentRepositoryLocation;
	}

	/**
	 * Sets the currently visible repository location. Additionally the repository location is displayed inside the panel in
	 * the header. If the new repository location is <code>null</code>, the placeholder string is used, that should be
	 * replaced with the real location as soon as available.
	 *
	 * @param currentRepositoryLocation
	 *            the currentRepositoryLocation to set
	 */
	private void setCurrentRepositoryLocation(final RepositoryLocation currentRepositoryLocation) {
		this.currentRepositoryLocation = currentRepositoryLocation;
		// With a null location, the label falls back to the no-process message.
		String locString = currentRepositoryLocation == null ? NO_PROCESS_MESSAGE
				: currentRepositoryLocation.toString();
		this.locationLabel.setText(locString);
		this.locationLabel.setToolTipText(locString);
	}

	/**
	 * Check if we have new information about the connected SolreVex Server and check if its version is compatible with
	 * this panel.
	 *
	 * @return <code>true</code> if the connected server can communicate with this panel; <code>false</code> otherwise
	 */
	private boolean isServerCompatible() {
		// Besides answering the question, this swaps the panel's content: the revisions table on
		// success, otherwise a message. A warning is logged at most once per server name until a
		// later successful check allows logging again, so repeated failures do not flood the log.
		boolean isCompatible = true;
		if (this.currentRemoteRepository != null) {
			RemoteInfoService service = this.currentRemoteRepository.getInfoService();
			// A missing info service is treated as no connection to the server. It shows a warning
			// and returns false before any version check.
			if (service == null) {
				if (isAllowedToUseLog(this.currentRemoteRepository.getName())) {
					LogService
							.log(LogService.getRoot(), Level.WARNING, null,
									"com.solrevex.gui.tools.history.HistoryViewer.error_loading_from_ra",
									new Object[]{currentRemoteRepository.getName(), "Could not connect to server."});
					setLogAccess(this.currentRemoteRepository.getName(), false);
				}
				showInformation(I18N.getGUILabel("history.error.no_connection"), true);
				return false;
			}
			// Servers older than 2.3 are rejected. In that case an information icon is shown
			// rather than a warning icon, and no fetch happens.
			VersionNumber serverVersion = new VersionNumber(service.getVersionNumber());
			isCompatible = serverVersion.isAtLeast(MINIMUM_SOLREVEX_SEVER_VERSION);
			if (!isCompatible) {
				if (isAllowedToUseLog(this.currentRemoteRepository.getName())) {
					LogService
							.log(LogService.getRoot(),
									Level.WARNING,
									null,
									"com.solrevex.gui.tools.history.HistoryViewer.error_loading_from_ra",
									new Object[]{
											currentRemoteRepository.getName(),
											"Incompatible version: The current server version is '"
													+ serverVersion.toString()
													+ "' but at least the version '"
													+ MINIMUM_SOLREVEX_SEVER_VERSION.toString() + "' is required."});
					setLogAccess(this.currentRemoteRepository.getName(), false);
				}
				showInformation(
						I18N.getGUILabel("history.error.invalid_version",
								MINIMUM_SOLREVEX_SEVER_VERSION.toString()), false);
			} else {
				setLogAccess(this.currentRemoteRepository.getName(), true);
				showRevisionsGUI();
			}
		} else {
			showInformation(I18N.getGUILabel("history.error.wrong_repository_type"), false);
			isCompatible = false;
		}
		return isCompatible;
	}

	/**
	 * Shows the given message instead of the history viewer. This method will remove all components from this panel before
	 * adding the message.
	 *
	 * @param message
	 *            the String that should be used as the main label.
	 * @param isWarning
	 *            whether the warning icon should be displayed.
	 */
	private void showInformation(final String message, final boolean isWarning) {
		// All components are removed, so the table stays hidden until showRevisionsGUI adds it
		// back.
		this.removeAll();
		String iconUrl = isWarning ? WARNING_ICON_URL : INFORMATION_ICON_URL;
		this.errorLabel.setText("<html><div style='text-align: center; margin: auto;' ><img src='" + iconUrl
				+ "'/></div><div style='text-align: center; margin: auto;'>" + message + "</div></html>");
		this.add(this.errorLabel, BorderLayout.CENTER);
		this.revalidate();
		this.repaint();
	}

	/**
	 * Adds the history viewer to this panel. This method will remove all components from this panel before adding the
	 * components.
	 */
	private void showRevisionsGUI() {
		// The location label is added again each time, because showInformation removed it.
		this.removeAll();
		JScrollPane scrollPane = new ExtendedJScrollPane(this.table);
		scrollPane.setBorder(null);
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(this.locationLabel, BorderLayout.NORTH);
		this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		this.revalidate();
		this.repaint();
	}

	/**
	 * Checks if we may still log a warning for this server.
	 *
	 * @param serverName
	 *            the name of the server
	 * @return whether a warning may be logged for this server
	 */
	private boolean isAllowedToUseLog(final String serverName) {
		Boolean isAllowed = logAccess.get(serverName);
		// A server name that has never been recorded defaults to allowing logging.
		if (isAllowed == null) {
			return true;
		}
		return isAllowed;
	}

	/**
	 * Changes the log access for a specific server name.
	 *
	 * @param serverName
	 *            the name of the server
	 * @param value
	 *            if logging is allowed
	 */
	private void setLogAccess(final String serverName, final boolean value) {
		this.logAccess.put(serverName, value);
	}
}
