package com.solrevex.gui.monitoring;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.actions.OpenAction;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.monitoring.controller.MonitoringController;
import com.solrevex.gui.monitoring.model.LogCloudModel;
import com.solrevex.gui.monitoring.model.MonitoringModel;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.gui.tools.logging.LogModelRegistry;
import com.solrevex.gui.tools.logging.LogUpdateException;
import com.solrevex.job.entity.Hardware;
import com.solrevex.job.monitoring.JobMonitorService;
import com.solrevex.job.monitoring.entity.ExecuteEntry;
import com.solrevex.job.monitoring.entity.ExecuteState;
import com.solrevex.job.monitoring.entity.ResultLocation;
import com.solrevex.job.monitoring.exception.JobMonitoringException;
import com.solrevex.repository.CloudRepository;
import com.solrevex.repository.Entry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.exception.CloudRepositoryException;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.GuiUtilities;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.NoActiveSubscriptionException;
import com.solrevex.tools.Observable;
import com.solrevex.tools.Observer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel showing information to the related {@link ExecuteEntry} object.
 * 
 */
@SuppressFBWarnings("SE_BAD_FIELD_STORE")
public class ExecutePanel extends JPanel implements Observer<ExecuteEntry> {

	/** Default serial version identifier */
	private static final long serialVersionUID = 3290719075570794252L;

	/** Logger */
	private static final Logger LOGGER = LogService.getRoot();

	/** Text color of information labels */
	private static final Color COLOR_LABEL = Color.DARK_GRAY;

	/** Background color of highlighted elements */
	private static final Color COLOR_HIGHLIGHT = Colors.TEXT_HIGHLIGHT_BACKGROUND;

	/** Minimum dimension for labels */
	private static final Dimension DIMENSION_LABEL = new Dimension(100, 25);

	/** Icons */
	private static final ImageIcon ICON_COMPLETED = SwingTools.createIcon("16/check.png");
	private static final ImageIcon ICON_ERROR = SwingTools.createIcon("16/error.png");
	private static final ImageIcon ICON_LAUNCH_FAILED = SwingTools.createIcon("16/error.png");
	private static final ImageIcon ICON_PENDING = SwingTools.createIcon("16/hourglass.png");
	private static final ImageIcon ICON_RUNNING = SwingTools.createIcon("16/media_play.png");
	private static final ImageIcon ICON_STOP_REQUESTED = SwingTools.createIcon("16/hourglass_stop.png");
	private static final ImageIcon ICON_STOPPED = SwingTools.createIcon("16/breakpoint.png");
	private static final ImageIcon ICON_LOG = SwingTools.createIcon("16/document_text.png");

	/** Height and width measures */
	private static final int ROW_HEIGHT = 25;
	/**
	 * The minimum widths below are set as both minimum and preferred size of the first-row
	 * components, which keeps the columns of stacked execution panels aligned.
	 */
	private static final int MINIMAL_ICON_WIDTH = 25;
	private static final int MINIMAL_DATE_WIDTH = 160;
	private static final int MINIMAL_TIME_CONSUMED_WIDTH = 200;
	private static final int MINIMAL_COST_WIDTH = 50;
	/**
	 * Fallback maximum width for result location text in doResizeUpdate when the panel has not
	 * been laid out yet and getWidth() is still 0.
	 */
	private static final int MINIMAL_RESULT_LABEL_WIDTH = 200;

	/** Height measures according main panel height */
	private static final int EXECUTE_PANEL_MARGIN_BOTTOM_DEFAULT = 1;
	/**
	 * Added by updateHeight as bottom margin: 1 pixel when collapsed, 5 pixels when the entry is
	 * expanded.
	 */
	private static final int EXECUTE_PANEL_MARGIN_BOTTOM_EXPANDED = 5;

	/** For updating the result location labels position */
	private static final int RESULT_WIDTH_BUFFER = 70;

	/**
	 * Map for keeping LogModels of various ExecuteEntries. They are used to avoid errors during
	 * duplicated registering of the same model.
	 */
	private static Map<String, LogCloudModel> logModels = new HashMap<>();

	/** Thread safe date formatter */
	private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {

		@Override
		protected DateFormat initialValue() {
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		}

	};

	/** Separator for static hardware texts */
	private static final String HARDWARE_DELIMITER = " - ";

	/** State icon label */
	private JLabel lblStateIcon;

	/** Start date */
	private Date startDate;

	/** Submission date label */
	private JLabel lblSubmissionDate;

	/** Time consumed label */
	private JLabel lblTimeConsumed;

	/** Cost label */
	private JLabel lblCost;

	/** The stop button, only visible in state RUNNING or PENDING */
	private JButton btStop;

	/** Button for opening the log of the running process */
	private JButton btLog;

	/** Error message label */
	private JLabel lblErrorMessage;

	/** Label *Error message:* */
	private ResourceLabel lblErrorLabel;

	/** Label for the selected hardware */
	private JLabel lblHardwareText;

	/** Label for the execution time limit */
	private JLabel lblExecutionTimeLimitText;

	/** Label *Hardware selection:* */
	private ResourceLabel lblHardwareSelection;

	/** Panel for the stop and the log buttons */
	private JPanel buttonPanel;

	/** Error message panel */
	private JPanel errorPanel;

	/** Hardware selection panel */
	private JPanel hardwarePanel;

	/** Execution time limit panel */
	private JPanel executionTimeLimitPanel;

	/** Result locations panel */
	private JPanel resultPanel;

	/** Panel for increasing the gap to shown executions */
	private JPanel gapPanel;

	/**
	 * Whether the execute entry has no error message.
	 *
	 * @see #showMoreInformation(boolean)
	 */
	private boolean emptyErrorMessage = true;

	/** List of result containers for updating the location labels */
	private List<ResultContainer> resultContainerList;

	/** Background used when the panel is not highlighted */
	private Color defaultBackground;

	/** MouseListener for displaying more execution information */
	private MouseListener enlargeMouseListener;

	/** MouseListener for highlighting the executions */
	private MouseListener hoverMouseListener;

	/** MouseListener for dispatching events to the main panel */
	private MouseListener dispatchMouseListener;

	/** The MouseListener for dispatching mouse entered/exited events */
	private MouseListener dispatchMouseEnterExitListener;

	/** The corresponding execute entry */
	private ExecuteEntry executeEntry;

	/** The main model */
	private MonitoringModel model;

	/** Class for containing result related components */
	private static class ResultContainer {

		/** LinkButton for opening the result */
		private LinkLocalButton btResult;

		/** Label for showing the location */
		private JLabel lblLocation;

		/** The result related location string */
		private String absoluteLocation;

		/**
		 * Groups a result's link button, its location label and the full, unshortened location, so
		 * doResizeUpdate can re-shorten the label from the full text using the button's current
		 * width.
		 */
		private ResultContainer(JLabel lblLocation, LinkLocalButton btResult, String absoluteLocation) {
			this.btResult = btResult;
			this.lblLocation = lblLocation;
			this.absoluteLocation = absoluteLocation;
		}

	}

	/**
	 * With a null entry the panel shows only the empty first row: the detail rows and both buttons
	 * stay hidden and no observer is registered. ignoreToggle set to true skips all click and
	 * hover listeners, leaving a static row.
	 */
	public ExecutePanel(MonitoringModel model, ExecuteEntry executeEntry, boolean ignoreToggle) {
		this.executeEntry = executeEntry;
		this.model = model;
		this.resultContainerList = new LinkedList<>();

		// The layout and every component must exist before updateExecuteEntry and
		// showMoreInformation touch them.
		initGUI();

		if (executeEntry != null) {
			// Must run before showMoreInformation, because it sets emptyErrorMessage, which
			// showMoreInformation reads to decide whether the error row is shown.
			updateExecuteEntry(executeEntry);
			showMoreInformation(executeEntry.isExpanded());
			registerObserver();
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			showMoreInformation(false);
			btStop.setVisible(false);
			btLog.setVisible(false);
		}
		if (!ignoreToggle) {
			registerMouseListener();
		}

	}

	private void initGUI() {
		// Odd columns are gaps and content sits in even columns: 2 state icon, 4 date, 6 time
		// consumed, 8 cost, 12 buttons. Used rows are 2 main line, 4 error, 6 hardware, 7 time
		// limit, 8 results and 10 gap; the detail rows start at column 4 and span 9 columns up to
		// column 12.
		setLayout(new FormLayout(new ColumnSpec[] { // 12 Columns
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.GROWING_BUTTON_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.GROWING_BUTTON_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.GROWING_BUTTON_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC }, new RowSpec[] { // 11 Rows
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC,
				FormFactory.MIN_ROWSPEC }));

		// Add the state icon label
		lblStateIcon = new JLabel();
		// Empty texts are placeholders; updateExecuteEntry fills them later.
		lblStateIcon.setText("");
		add(lblStateIcon, "2, 2");
		lblStateIcon.setMinimumSize(new Dimension(MINIMAL_ICON_WIDTH, ROW_HEIGHT));
		lblStateIcon.setPreferredSize(new Dimension(MINIMAL_ICON_WIDTH, ROW_HEIGHT));

		// Add the submission date label
		lblSubmissionDate = new JLabel();
		lblSubmissionDate.setText("");
		add(lblSubmissionDate, "4, 2");
		lblSubmissionDate.setAlignmentX(Component.LEFT_ALIGNMENT);
		lblSubmissionDate.setMinimumSize(new Dimension(MINIMAL_DATE_WIDTH, ROW_HEIGHT));
		lblSubmissionDate.setPreferredSize(new Dimension(MINIMAL_DATE_WIDTH, ROW_HEIGHT));

		// Add the time consumed label
		lblTimeConsumed = new JLabel();
		lblTimeConsumed.setText("");
		add(lblTimeConsumed, "6, 2");
		lblTimeConsumed.setAlignmentX(Component.LEFT_ALIGNMENT);
		lblTimeConsumed.setMinimumSize(new Dimension(MINIMAL_TIME_CONSUMED_WIDTH, ROW_HEIGHT));
		lblTimeConsumed.setPreferredSize(new Dimension(MINIMAL_TIME_CONSUMED_WIDTH, ROW_HEIGHT));

		// Add the cost label
		lblCost = new JLabel();
		lblCost.setText("");
		add(lblCost, "8, 2");
		lblCost.setAlignmentX(Component.LEFT_ALIGNMENT);
		lblCost.setMinimumSize(new Dimension(MINIMAL_COST_WIDTH, ROW_HEIGHT));
		lblCost.setPreferredSize(new Dimension(MINIMAL_COST_WIDTH, ROW_HEIGHT));

		// Add the button panel
		{
			// Button panel
			buttonPanel = new JPanel();
			buttonPanel.setMinimumSize(new Dimension(MINIMAL_COST_WIDTH, ROW_HEIGHT));
			buttonPanel.setPreferredSize(new Dimension(MINIMAL_COST_WIDTH, ROW_HEIGHT));
			// Right-aligned with no gaps, so the log button stays at the right edge whether or not
			// the stop button is visible.
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			buttonPanel.setOpaque(false);

			// Stop/log button
			btStop = new JButton(new ResourceAction(true, "cloud_monitor.execute.stop") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Disables the button so it cannot fire again while the confirmation and the
					// stop request are pending, and clears the hover look of the button and the
					// panel before the modal dialog opens.
					btStop.setBorderPainted(false);
					btStop.setOpaque(false);
					btStop.setEnabled(false);
					highlight(false);

					int returnVal = SwingTools.showConfirmDialog("cloud_monitor.stop_execute", JOptionPane.YES_NO_OPTION,
							SwingTools.stripString(executeEntry.getProcessLocation(), 50, 10));
					// Only an explicit YES sends the stop request; any other answer re-enables the
					// button at once.
					if (returnVal == JOptionPane.YES_OPTION) {
						ProgressThread stopExecuteThread = new ProgressThread("cloud_monitor.stop_execute") {

							@Override
							public void run() {
								try {
									// Runs inside the ProgressThread so the remote call does not
									// block the event dispatch thread. On success the button is
									// hidden; the entry's state change is expected through the
									// observer update, which also sets the stop button visibility.
									JobMonitorService.INSTANCE.stopExecute(executeEntry.getId());
									SwingUtilities.invokeLater(new Runnable() {

										@Override
										public void run() {
											btStop.setVisible(false);
										}

									});
								} catch (NoActiveSubscriptionException e) {
									// A missing subscription is only logged, while monitoring and
									// client errors are shown to the user with the server message.
									LOGGER.log(Level.WARNING, e.getMessage());
								} catch (JobMonitoringException | CloudClientException e) {
									SwingTools.showVerySimpleErrorMessage("cloud_monitor.stop_execute",
											new Object[] { e.getMessage() });
								} finally {
									// Re-enables the button on the event dispatch thread for every
									// outcome; after success it is already hidden, so this only
									// restores its enabled state.
									SwingUtilities.invokeLater(new Runnable() {

										@Override
										public void run() {
											btStop.setEnabled(true);
										}

									});
								}
							}

						};
						// Not cancelable, so the progress display cannot abandon a stop request
						// that may already have been sent.
						stopExecuteThread.setCancelable(false);
						stopExecuteThread.setIndeterminate(true);
						stopExecuteThread.start();
					} else {
						btStop.setEnabled(true);
					}
				}

			});
			btStop.setIcon(ICON_STOPPED);
			btStop.setMinimumSize(new Dimension(MINIMAL_ICON_WIDTH, ROW_HEIGHT));
			btStop.setPreferredSize(new Dimension(MINIMAL_ICON_WIDTH, ROW_HEIGHT));
			btStop.setBorderPainted(false);
			btStop.setOpaque(false);
			btStop.setContentAreaFilled(false);
			btStop.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseExited(MouseEvent e) {
					btStop.setBorderPainted(false);
					btStop.setOpaque(false);
					highlight(false);
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					btStop.setBorderPainted(true);
					btStop.setOpaque(true);
					highlight(true);
				}

			});
			buttonPanel.add(btStop);

			btLog = new JButton(new ResourceAction(true, "cloud_monitor.execute.log") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Disabled until the finally block below re-enables it, which stops a second
					// click from starting a parallel log load for the same entry.
					btLog.setEnabled(false);
					ProgressThread showLogThread = new ProgressThread("cloud_monitor.show_log") {

						@Override
						public void run() {
							LogCloudModel logModel;
							try {
								// For a cached model the entries are refreshed, then the model is
								// either selected in the log viewer if it is still registered, or
								// registered again if it was removed from the registry, which
								// avoids registering the same model twice.
								if (logModels.containsKey(executeEntry.getId())) {
									logModel = logModels.get(executeEntry.getId());
									logModel.updateEntries(null);
									if (LogModelRegistry.INSTANCE.getRegisteredObjects().contains(logModel)) {
										SolreVexGUI.getMainFrame().getLogViewer().getLogSelectionModel()
												.setSelectedLogModel(logModel);
									} else {
										LogModelRegistry.INSTANCE.register(logModel);
									}
								} else {
									// The submission date string holds milliseconds since the
									// epoch. The new model is registered and cached under the
									// entry id only after its first updateEntries call succeeded;
									// if that throws, nothing is cached and the next click tries
									// again.
									Date submissionDate = new Date(Long.parseLong(executeEntry.getSubmissionDate()));
									logModel = new LogCloudModel(executeEntry.getProcessLocation(),
											formatDate(submissionDate), executeEntry.getId());
									logModel.updateEntries(null);
									LogModelRegistry.INSTANCE.register(logModel);
									logModels.put(executeEntry.getId(), logModel);
								}
								// The dockable is opened on the event dispatch thread after the
								// model is registered or selected, so the viewer shows the right
								// log.
								SwingUtilities.invokeLater(new Runnable() {

									@Override
									public void run() {
										// Reset log button
										highlightLogButton(false);
										// Display the already added log dockable
										DockingTools.openDockable("log_viewer", "cloud_process_monitor");
									}

								});
							} catch (LogUpdateException e) {
								// On a log update failure the user sees the process location and
								// the displayed submission date, and the same text is logged as a
								// warning.
								SwingTools.showVerySimpleErrorMessage("cloud_monitor.execute_log", new Object[] {
										executeEntry.getProcessLocation(), getLblSubmissionDate().getText() });
								LOGGER.warning(I18N.getMessage(I18N.getGUIBundle(),
										"gui.dialog.error.cloud_monitor.execute_log.message",
										new Object[] { executeEntry.getProcessLocation(), getLblSubmissionDate().getText() }));
							} finally {
								SwingUtilities.invokeLater(new Runnable() {

									@Override
									public void run() {
										btLog.setEnabled(true);
									}

								});
							}
						}

					};
					showLogThread.setCancelable(false);
					showLogThread.setIndeterminate(true);
					showLogThread.start();
				}

			});
			btLog.setIcon(ICON_LOG);
			btLog.setMinimumSize(new Dimension(MINIMAL_ICON_WIDTH, ROW_HEIGHT));
			btLog.setPreferredSize(new Dimension(MINIMAL_ICON_WIDTH, ROW_HEIGHT));
			btLog.setBorderPainted(false);
			btLog.setOpaque(false);
			btLog.setContentAreaFilled(false);
			// Hovering the log button also highlights the whole panel through highlightLogButton.
			btLog.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseExited(MouseEvent e) {
					highlightLogButton(false);
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					highlightLogButton(true);
				}

			});
			buttonPanel.add(btLog);
		}
		add(buttonPanel, "12, 2");

		// Add error panel and message
		{
			errorPanel = new JPanel();
			errorPanel.setOpaque(false);
			errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.X_AXIS));

			lblErrorLabel = new ResourceLabel("cloud_monitor.error_message");
			lblErrorLabel.setForeground(COLOR_LABEL);
			lblErrorLabel.setHorizontalAlignment(SwingConstants.LEFT);
			errorPanel.add(lblErrorLabel);

			// Returning the fixed 100 x 25 label size as minimum and preferred size stops long
			// error texts from widening the panel; the full text stays available in the tooltip.
			lblErrorMessage = new JLabel() {

				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getMinimumSize() {
					return DIMENSION_LABEL;
				}

				@Override
				public Dimension getPreferredSize() {
					return getMinimumSize();
				}

			};
			lblErrorMessage.setForeground(COLOR_LABEL);
			lblErrorMessage.setHorizontalAlignment(SwingConstants.LEFT);
			errorPanel.add(lblErrorMessage);
		}
		// Spans columns 4 to 12 of row 4, so the error row starts under the submission date.
		add(errorPanel, "4, 4, 9, 1");

		// Add hardware panel and selection
		{
			hardwarePanel = new JPanel();
			hardwarePanel.setOpaque(false);
			hardwarePanel.setLayout(new BoxLayout(hardwarePanel, BoxLayout.X_AXIS));

			lblHardwareSelection = new ResourceLabel("cloud_monitor.hardware_selection");
			lblHardwareSelection.setForeground(COLOR_LABEL);
			lblHardwareSelection.setHorizontalAlignment(JLabel.LEFT);
			hardwarePanel.add(lblHardwareSelection);

			// Same fixed size as the error label, so long hardware descriptions are clipped in the
			// row and shown in full in the tooltip.
			lblHardwareText = new JLabel() {

				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getMinimumSize() {
					return DIMENSION_LABEL;
				}

				@Override
				public Dimension getPreferredSize() {
					return getMinimumSize();
				}

			};
			lblHardwareText.setForeground(COLOR_LABEL);
			lblHardwareText.setHorizontalAlignment(JLabel.LEFT);
			hardwarePanel.add(lblHardwareText);
		}
		add(hardwarePanel, "4, 6, 9, 1");

		// Add the execution time limit panel for expanded execute entries
		{
			executionTimeLimitPanel = new JPanel();
			executionTimeLimitPanel.setOpaque(false);
			executionTimeLimitPanel.setLayout(new BoxLayout(executionTimeLimitPanel, BoxLayout.X_AXIS));

			JLabel lblExecutionTimeLimit = new ResourceLabel("cloud_monitor.execution_time_limit");
			lblExecutionTimeLimit.setForeground(COLOR_LABEL);
			lblExecutionTimeLimit.setHorizontalAlignment(JLabel.LEFT);
			executionTimeLimitPanel.add(lblExecutionTimeLimit);

			// Fixed size as well; the text is set as the number of hours followed by "h".
			lblExecutionTimeLimitText = new JLabel() {

				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getMinimumSize() {
					return DIMENSION_LABEL;
				}

				@Override
				public Dimension getPreferredSize() {
					return getMinimumSize();
				}

			};
			lblExecutionTimeLimitText.setForeground(COLOR_LABEL);
			lblExecutionTimeLimitText.setHorizontalAlignment(JLabel.LEFT);
			executionTimeLimitPanel.add(lblExecutionTimeLimitText);
		}
		add(executionTimeLimitPanel, "4, 7, 9, 1");

		// Add result panel with locations
		resultPanel = new JPanel();
		resultPanel.setOpaque(false);
		// Stacks its children vertically: a header row with the results label and an optional
		// open-all button, then one row per result, all rebuilt by updateExecuteEntry.
		resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.PAGE_AXIS));
		add(resultPanel, "4, 8, 9, 1");

		// Add gap panel
		gapPanel = new JPanel();
		gapPanel.setOpaque(false);
		gapPanel.add(new JLabel());
		// Fixed 4 pixel high filler in row 10 giving expanded entries extra space below the
		// results; it is shown and hidden together with the result panel.
		gapPanel.setMinimumSize(new Dimension(0, 4));
		gapPanel.setMaximumSize(new Dimension(0, 4));
		gapPanel.setPreferredSize(new Dimension(0, 4));
		add(gapPanel, "4, 10, 9, 1");

		// Set the default height or show minimal height if no execute entry is available
		updateHeight();
	}

	/**
	 * Registers necessary mouse listeners, which makes information visible.
	 */
	private void registerMouseListener() {
		// Each createOrGet method returns the same cached instance, so the child labels share one
		// dispatch listener object.
		addMouseListener(createOrGetEnlargeMouseListener());
		addMouseListener(createOrGetHoverMouseListener());
		// Labels with tooltips receive mouse events themselves because Swing's tooltip manager
		// registers a listener on them; redispatching the converted events lets the panel's toggle
		// and hover listeners react to clicks on these labels too.
		lblErrorMessage.addMouseListener(createOrGetDispatchMouseListener());
		lblHardwareText.addMouseListener(createOrGetDispatchMouseListener());
		lblExecutionTimeLimitText.addMouseListener(createOrGetDispatchMouseListener());
		lblStateIcon.addMouseListener(createOrGetDispatchMouseListener());
		lblSubmissionDate.addMouseListener(createOrGetDispatchMouseListener());
	}

	/**
	 * Updates the display with the passed {@link ExecuteEntry} information. This method also checks
	 * if the passed execute entry is equal to the local entry.
	 * 
	 * @see #equalsExecuteEntry(ExecuteEntry)
	 * @param executeEntry
	 *            the execute entry with updated information
	 */
	public void updateExecuteEntry(final ExecuteEntry executeEntry) {
		// Updates for any other execution are ignored, since equalsExecuteEntry compares only the
		// ids. Updates use the passed entry, not the stored field, except for the filter check at
		// the end.
		if (executeEntry == null || !equalsExecuteEntry(executeEntry)) {
			return;
		}

		// Update state icon
		switch (executeEntry.getState()) {
			// A finished execution has produced its results, so the cloud repository is refreshed
			// here on the calling thread; a refresh failure is only logged and the rest of the
			// update continues.
			case COMPLETED: {
				lblStateIcon.setIcon(ICON_COMPLETED);
				lblStateIcon.setToolTipText(
						I18N.getMessage(I18N.getGUIBundle(), "gui.label.cloud_monitor.completed.tip", new Object[0]));
				CloudRepository repository = MonitoringController.INSTANCE.getRepository();
				try {
					if (repository != null) {
						repository.refresh();
					}
				} catch (CloudRepositoryException e2) {
					LOGGER.log(Level.WARNING, "Could not refresh the cloud repository: " + e2.getMessage(), e2);
				}
				break;
			}
			case ERROR:
				lblStateIcon.setIcon(ICON_ERROR);
				lblStateIcon.setToolTipText(
						I18N.getMessage(I18N.getGUIBundle(), "gui.label.cloud_monitor.error.tip", new Object[0]));
				break;
			case LAUNCH_FAILED:
				lblStateIcon.setIcon(ICON_LAUNCH_FAILED);
				lblStateIcon.setToolTipText(
						I18N.getMessage(I18N.getGUIBundle(), "gui.label.cloud_monitor.launch_failed.tip", new Object[0]));
				break;
			case PENDING:
				lblStateIcon.setIcon(ICON_PENDING);
				lblStateIcon.setToolTipText(
						I18N.getMessage(I18N.getGUIBundle(), "gui.label.cloud_monitor.pending.tip", new Object[0]));
				break;
			case RUNNING:
				lblStateIcon.setIcon(ICON_RUNNING);
				lblStateIcon.setToolTipText(
						I18N.getMessage(I18N.getGUIBundle(), "gui.label.cloud_monitor.running.tip", new Object[0]));
				break;
			case STOP_REQUESTED:
				lblStateIcon.setIcon(ICON_STOP_REQUESTED);
				lblStateIcon.setToolTipText(
						I18N.getMessage(I18N.getGUIBundle(), "gui.label.cloud_monitor.stop_requested.tip", new Object[0]));
				break;
			case STOPPED:
				lblStateIcon.setIcon(ICON_STOPPED);
				lblStateIcon.setToolTipText(
						I18N.getMessage(I18N.getGUIBundle(), "gui.label.cloud_monitor.stopped.tip", new Object[0]));
				break;
			// States not listed keep the icon and tooltip of the previous update.
			default:
				break;
		}

		// Update submission date, appending "submission date - start date - completion date" as
		// tooltip
		startDate = executeEntry.getStartDate() == null ? null : new Date(Long.parseLong(executeEntry.getStartDate()));
		Date submissionDate = executeEntry.getSubmissionDate() == null ? null
				: new Date(Long.parseLong(executeEntry.getSubmissionDate()));
		lblSubmissionDate.setText(submissionDate != null ? formatDate(submissionDate) : "");
		Date endDate = executeEntry.getCompletionDate() == null ? null
				: new Date(Long.parseLong(executeEntry.getCompletionDate()));
		lblSubmissionDate.setToolTipText(I18N.getGUILabel("cloud_monitor.submitted.tip", new Object[] {
				submissionDate != null ? formatDate(submissionDate) : "-",
				startDate != null ? formatDate(startDate) : "-",
				endDate != null ? formatDate(endDate) : "-" }));

		// Update Time consumed
		// If process is finished, use completion date
		String completionDate = executeEntry.getCompletionDate();
		// Only finished executions with both a start and a completion date get a final duration
		// here; otherwise the label keeps its earlier text, and running executions are refreshed
		// through updateRunningDuration.
		if (startDate != null && completionDate != null) {
			long completion = Long.parseLong(completionDate);
			lblTimeConsumed.setText(getTimeDiff(startDate.getTime(), completion));
		}

		// Update cost
		lblCost.setText(executeEntry.getCreditsConsumed() + "");

		// Modify visibility of buttons on executions
		if (executeEntry.getState().equals(ExecuteState.RUNNING)
				|| executeEntry.getState().equals(ExecuteState.PENDING)) {
			btStop.setVisible(true);
		} else {
			btStop.setVisible(false);
		}

		// Set error message
		lblErrorMessage.setText(executeEntry.getErrorMessage());
		lblErrorMessage.setToolTipText(executeEntry.getErrorMessage());
		// Null and empty messages both count as no error; the error row then stays hidden even
		// when the entry is expanded.
		emptyErrorMessage = executeEntry.getErrorMessage() == null || executeEntry.getErrorMessage().isEmpty();
		if (!emptyErrorMessage && executeEntry.isExpanded()) {
			errorPanel.setVisible(true);
		} else {
			errorPanel.setVisible(false);
		}

		// Fill hardware
		Hardware hardware = CloudClient.INSTANCE.getHardwareForId(executeEntry.getHwSpecs());
		if (hardware != null) {
			String hardwareText = hardware.getName() + HARDWARE_DELIMITER + hardware.getHardwareDescription();
			lblHardwareText.setText(hardwareText);
			lblHardwareText.setToolTipText(hardwareText);
		}
		if (hardware != null && executeEntry.isExpanded()) {
			hardwarePanel.setVisible(true);
		} else {
			hardwarePanel.setVisible(false);
		}

		// Fill execution time limit
		int executionTimeLimit = executeEntry.getExecutionTimeLimit();
		// A limit of 0 or less is treated as no limit: the text is not updated and the row is
		// hidden. For example a limit of 4 shows "4h".
		if (executionTimeLimit > 0) {
			lblExecutionTimeLimitText.setText(executionTimeLimit + "h");
			lblExecutionTimeLimitText.setToolTipText(executionTimeLimit + "h");
		}
		if (executionTimeLimit > 0 && executeEntry.isExpanded()) {
			executionTimeLimitPanel.setVisible(true);
		} else {
			executionTimeLimitPanel.setVisible(false);
		}

		// The result rows are rebuilt from scratch on every update, and resultContainerList is
		// cleared with them so doResizeUpdate only works on the current labels.
		resultPanel.removeAll();
		resultContainerList.clear();

		// Enter Result locations as links to open the results
		CloudRepository repository = MonitoringController.INSTANCE.getRepository();
		ResultLocation[] resultLocations = executeEntry.getResults();
		if (repository == null) {
			LOGGER.log(Level.WARNING, "CloudRepository could not be found.");
		}
		// Without a repository or results the result panel stays empty, which matches updateHeight
		// adding no result height when the entry has no results.
		if (repository != null && resultLocations != null && resultLocations.length > 0) {
			// Add the first row containing label and open all button to leftBox
			Box resultLeftJustifyBox = Box.createHorizontalBox();
			ResourceLabel lblResults = new ResourceLabel("cloud_monitor.results");
			lblResults.setMinimumSize(new Dimension(getMinimumSize().width, ROW_HEIGHT));
			lblResults.setForeground(COLOR_LABEL);
			resultLeftJustifyBox.add(lblResults);

			final Box openAllResultsBox = Box.createHorizontalBox();
			// Placeholder box kept in the header row; when there is more than one result it
			// receives the open-all button and takes that button's size.
			openAllResultsBox.setPreferredSize(new Dimension(openAllResultsBox.getPreferredSize().width, ROW_HEIGHT));
			resultLeftJustifyBox.add(openAllResultsBox);

			resultLeftJustifyBox.add(Box.createHorizontalGlue());
			GuiUtilities.setPreferredHeight(resultLeftJustifyBox, ROW_HEIGHT);
			GuiUtilities.setMinimumHeight(resultLeftJustifyBox, ROW_HEIGHT);
			resultPanel.add(resultLeftJustifyBox);

			JPanel nestedResults = new JPanel();
			nestedResults.setLayout(new BoxLayout(nestedResults, BoxLayout.PAGE_AXIS));
			nestedResults.setOpaque(false);

			try {
				// Result locations are resolved relative to the parent folder of the process
				// location inside the cloud repository; a malformed location aborts the remaining
				// result rows and is only logged.
				RepositoryLocation processLocation = new RepositoryLocation(repository.getLocation(),
						executeEntry.getProcessLocation());

				// Add result links
				final LinkedList<RepositoryLocation> entryLocations = new LinkedList<>();
				for (final ResultLocation result : resultLocations) {
					// One row per result: icon, link and location
					JPanel singleResultPanel = new JPanel();
					singleResultPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
					singleResultPanel.setOpaque(false);
					// Each result row is one ROW_HEIGHT high, which is the height updateHeight
					// assumes per result.
					singleResultPanel.setPreferredSize(new Dimension(getPreferredSize().width, ROW_HEIGHT));
					singleResultPanel.setMinimumSize(new Dimension(getMinimumSize().width, ROW_HEIGHT));

					final RepositoryLocation resultLocation = new RepositoryLocation(processLocation.parent(),
							result.getLocation());
					entryLocations.add(resultLocation);

					// Result icon and link as button
					{
						JLabel lblIconResult = new JLabel();
						// The icon is chosen from the result's class name through RendererService.
						lblIconResult.setIcon(RendererService.getIcon(RendererService.getClassByClassName(result.getClassName())));
						singleResultPanel.add(lblIconResult);

						LinkLocalButton btResult = new LinkLocalButton(
								new ResourceAction(true, "cloud_monitor.open_result", extractName(result.getLocation())) {

									private static final long serialVersionUID = 1L;

									@Override
									public void actionPerformed(final ActionEvent e) {
										// Locating the entry may access the repository, so it runs
										// in a ProgressThread. A missing entry or a repository
										// error shows the not-found message, and an entry that is
										// not an IOObjectEntry shows the open error and logs the
										// wrong type.
										ProgressThread openResultThread = new ProgressThread("cloud_monitor.open_result") {

											@Override
											public void run() {
												try {
													Entry resultEntry = resultLocation.locateEntry();
													if (resultEntry == null) {
														SwingTools.showVerySimpleErrorMessageAndWait("cloud_monitor.open_result.not_found");
														LOGGER.log(Level.WARNING, "Result " + resultLocation.getAbsoluteLocation()
																+ " could not be found");
													} else if (resultEntry instanceof IOObjectEntry) {
														OpenAction.showAsResult((IOObjectEntry) resultEntry);
													} else {
														SwingTools.showVerySimpleErrorMessageAndWait("cloud_monitor.open_result");
														LOGGER.log(Level.WARNING, "Result " + resultLocation.getAbsoluteLocation()
																+ " could not be opened, wrong type");
													}
												} catch (RepositoryException e) {
													LOGGER.log(Level.WARNING, "Could not locate result "
															+ resultLocation.getAbsoluteLocation() + " : " + e.getMessage());
													SwingTools.showVerySimpleErrorMessageAndWait("cloud_monitor.open_result.not_found");
												}
											}

										};
										openResultThread.setCancelable(false);
										openResultThread.setIndeterminate(true);
										openResultThread.start();
									}

								});
						String resultName = extractName(result.getLocation());
						btResult.setToolTipText(resultName);
						// This listener forwards only enter and exit events, so the panel keeps
						// its hover highlight over the link while clicks stay with the button and
						// do not toggle the panel.
						btResult.addMouseListener(createOrGetDispatchMouseEnterExitListener());
						// The button text is shortened to fit half of the panel's minimum width
						// before it is put into the label message.
						String buttonText = SwingTools.getStrippedJComponentText(btResult, resultName,
								getMinimumSize().width / 2, 10);
						btResult.setText(I18N.getGUIMessage("gui.action.cloud_monitor.open_result.label", buttonText));
						singleResultPanel.add(btResult);

						// Only the minimum size is fixed, so the label can shrink to 100 x 25 in
						// the flow layout while its preferred size still follows the text;
						// doResizeUpdate later replaces the text with a shortened form.
						JLabel lblLocation = new JLabel(resultLocation.getAbsoluteLocation()) {

							private static final long serialVersionUID = 1L;

							/**
							 * Minimal dimension to avoid unlimited growth.
							 */
							@Override
							public Dimension getMinimumSize() {
								return DIMENSION_LABEL;
							}

						};
						lblLocation.setForeground(COLOR_LABEL);
						lblLocation.setToolTipText(resultLocation.getAbsoluteLocation());
						lblLocation.addMouseListener(createOrGetDispatchMouseListener());
						singleResultPanel.add(lblLocation);

						nestedResults.add(singleResultPanel);

						// Remember result label, used to enlarge label when necessary
						ResultContainer resultContainer = new ResultContainer(lblLocation, btResult,
								resultLocation.getAbsoluteLocation());
						resultContainerList.add(resultContainer);
					}
				}
				resultPanel.add(nestedResults);

				// The open-all button is added only for two or more results; a single result
				// already has its own link.
				if (entryLocations.size() > 1) {
					// Add open all button
					LinkLocalButton btOpenAll = new LinkLocalButton(
							new ResourceAction(true, "cloud_monitor.open_all_results") {

								private static final long serialVersionUID = 1L;

								@Override
								public void actionPerformed(final ActionEvent e) {
									ProgressThread openAllResultsThread = new ProgressThread("cloud_monitor.open_all_results") {

										@Override
										public void run() {
											// Progress is counted per location with the zero-based
											// index after each attempt, and cancellation is
											// checked after each location, so a cancel stops
											// before the next lookup.
											getProgressListener().setTotal(entryLocations.size());
											LinkedList<RepositoryLocation> missedResults = new LinkedList<>();
											for (int i = 0; i < entryLocations.size(); i++) {
												RepositoryLocation resultLocation = entryLocations.get(i);
												try {
													Entry resultEntry = resultLocation.locateEntry();
													if (resultEntry == null) {
														LOGGER.log(Level.WARNING,
																"Result " + resultLocation.getAbsoluteLocation()
																		+ " could not be found");
														missedResults.add(resultLocation);
													} else if (resultEntry instanceof IOObjectEntry) {
														OpenAction.showAsResult((IOObjectEntry) resultEntry);
													} else {
														LOGGER.log(Level.WARNING, "Result "
																+ resultLocation.getAbsoluteLocation()
																+ " could not be opened, wrong type");
														missedResults.add(resultLocation);
													}
												} catch (RepositoryException e) {
													LOGGER.log(Level.WARNING, "Could not locate result "
															+ resultLocation.getAbsoluteLocation() + " : " + e.getMessage());
													missedResults.add(resultLocation);
												} finally {
													getProgressListener().setCompleted(i);
													if (isCancelled()) {
														break;
													}
												}
											}

											// At most three missed locations are named, joined by
											// ", ", and ", ..." is appended when more were missed;
											// for example five misses of a, b, c, d, e give "a, b,
											// c, ...".
											if (missedResults.size() > 0) {
												// List at most 3 missed results
												StringBuilder b = new StringBuilder();
												boolean first = true;
												int maxMissedResults = 3;
												for (int i = 0; i < missedResults.size() && i < maxMissedResults; i++) {
													if (first) {
														first = false;
													} else {
														b.append(", ");
													}
													b.append(missedResults.get(i).getAbsoluteLocation());
												}
												if (maxMissedResults < missedResults.size()) {
													b.append(", ...");
												}
												SwingTools.showVerySimpleErrorMessageAndWait("cloud_monitor.open_results",
														b.toString());
											}
											getProgressListener().complete();
										}

									};
									openAllResultsThread.start();
								}

							});
					btOpenAll.addMouseListener(createOrGetDispatchMouseEnterExitListener());
					openAllResultsBox.add(btOpenAll);
					openAllResultsBox.setPreferredSize(btOpenAll.getPreferredSize());
					openAllResultsBox.setMaximumSize(btOpenAll.getPreferredSize());
				}

			} catch (MalformedRepositoryLocationException e1) {
				LOGGER.log(Level.WARNING, "RepositoryLocation is malformed: " + e1.getMessage());
			}
		}
		// Set the visibility of the process
		setVisible(model.getFilteredModel().contains(executeEntry));
		updateHeight();
	}

	/**
	 * Updates the result location labels.
	 */
	public void doResizeUpdate() {
		// Works only for expanded entries, since result rows are visible only then.
		if (executeEntry.isExpanded()) {
			for (ResultContainer resultContainer : resultContainerList) {
				String resultLocation = resultContainer.absoluteLocation;
				int maxWidth;
				if (getWidth() > 0) {
					// For example a 700 pixel wide panel with a 130 pixel result button leaves 700
					// - 130 - 70 = 500 pixels for the location text.
					maxWidth = getWidth() - resultContainer.btResult.getPreferredSize().width - RESULT_WIDTH_BUFFER;
				} else {
					maxWidth = MINIMAL_RESULT_LABEL_WIDTH;
				}
				// Splits at the last slash, with the slash kept in the postfix; for
				// "/data/run/model" the prefix is "/data/run" and the postfix "/model". Both
				// parts, the label and the width limit go to
				// GuiUtilities.getStrippedJComponentText, whose result becomes the label text.
				int slashIndex = resultLocation.lastIndexOf("/");
				if (slashIndex != -1) {
					resultContainer.lblLocation.setText(
							GuiUtilities.getStrippedJComponentText(resultLocation.substring(0, slashIndex),
									resultLocation.substring(slashIndex), resultContainer.lblLocation, maxWidth));
				} else {
					// Without a slash the last 10 characters form the postfix and everything
					// before them the prefix.
					String prefix = resultLocation.substring(0, resultLocation.length() - 10);
					String postfix = resultLocation.substring(resultLocation.length() - 10);
					resultContainer.lblLocation.setText(
							GuiUtilities.getStrippedJComponentText(prefix, postfix, resultContainer.lblLocation, maxWidth));
				}
			}
		}
	}

	public JLabel getLblStateIcon() {
		return lblStateIcon;
	}

	public JLabel getLblSubmissionDate() {
		return lblSubmissionDate;
	}

	public JLabel getLblTimeConsumed() {
		return lblTimeConsumed;
	}

	public JLabel getLblCost() {
		return lblCost;
	}

	/**
	 * Returns the stop button despite the label-style getter name.
	 */
	public JButton getLblStopIcon() {
		return btStop;
	}

	public JLabel getLblErrorMessage() {
		return lblErrorMessage;
	}

	public JLabel getLblHardwareText() {
		return lblHardwareText;
	}

	public JLabel getLblExecutionTimeLimitText() {
		return lblExecutionTimeLimitText;
	}

	public ResourceLabel getLblErrorLabel() {
		return lblErrorLabel;
	}

	public ResourceLabel getLblHardwareSelection() {
		return lblHardwareSelection;
	}

	public JPanel getErrorPanel() {
		return errorPanel;
	}

	public JPanel getHardwarePanel() {
		return hardwarePanel;
	}

	public JPanel getExecutionTimeLimitPanel() {
		return executionTimeLimitPanel;
	}

	public JPanel getGapPanel() {
		return gapPanel;
	}

	@SuppressFBWarnings("EI_EXPOSE_REP")
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Registers this object as observer to the ExecuteEntry for updates.
	 */
	public void registerObserver() {
		// Called by the constructor only when an entry is given; from then on the entry's observer
		// notifications reach update.
		executeEntry.addObserver(this, true);
	}

	/**
	 * Unregisters this object from the ExecuteEntry.
	 */
	public void unregisterObserver() {
		// Needs a non-null entry, like registerObserver.
		executeEntry.removeObserver(this);
	}

	/**
	 * @param executeEntry
	 *            an ExecuteEntry to compare
	 * @return <code>true</code> if the ids of the {@link ExecuteEntry} are equal; otherwise
	 *         <code>false</code>
	 */
	public boolean equalsExecuteEntry(ExecuteEntry executeEntry) {
		// Only ids are compared, so two different ExecuteEntry objects of the same execution count
		// as equal.
		return this.executeEntry.getId().equals(executeEntry.getId());
	}

	/**
	 * Shows or hides more execution information
	 */
	private void showMoreInformation(final boolean show) {
		// Relies on emptyErrorMessage from the last updateExecuteEntry; in the collapsed view the
		// error row is hidden whatever the message.
		if (show) {
			// Hide error panel, if no error message available
			errorPanel.setVisible(!emptyErrorMessage);
		} else {
			// Hide error panel anyway if minimal view
			errorPanel.setVisible(false);
		}
		// When showing, the hardware row is made visible regardless of whether hardware was found;
		// updateExecuteEntry applies the hardware check on its next run.
		hardwarePanel.setVisible(show);
		// With show false the entry is not dereferenced, so this method also works for panels
		// built without an entry.
		if (show && executeEntry.getExecutionTimeLimit() > 0) {
			executionTimeLimitPanel.setVisible(true);
		} else {
			executionTimeLimitPanel.setVisible(false);
		}
		resultPanel.setVisible(show);
		gapPanel.setVisible(show);
		// The height must be recomputed after the visibility changes, because updateHeight reads
		// the panels' isVisible flags.
		updateHeight();
	}

	/**
	 * Toggles the display of more information.
	 */
	private void toggleMoreInformation() {
		// The expanded flag lives on the shared entry, so it survives rebuilding this panel and is
		// read again by updateExecuteEntry and updateHeight.
		executeEntry.setExpanded(!executeEntry.isExpanded());
		showMoreInformation(executeEntry.isExpanded());
	}

	private MouseListener createOrGetEnlargeMouseListener() {
		if (enlargeMouseListener == null) {
			enlargeMouseListener = new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent e) {
					// Only the left button toggles; the location labels are then re-shortened,
					// since they only get their shortened text while expanded.
					if (SwingUtilities.isLeftMouseButton(e)) {
						toggleMoreInformation();
						doResizeUpdate();
					}
				}

			};
		}
		return enlargeMouseListener;
	}

	private MouseListener createOrGetHoverMouseListener() {
		if (hoverMouseListener == null) {
			hoverMouseListener = new MouseAdapter() {

				@Override
				public void mouseExited(MouseEvent e) {
					// Moving from the panel onto one of its own child components also fires
					// mouseExited, so the highlight is removed only when
					// SwingTools.isMouseEventExitedToChildComponents reports that the pointer did
					// not move to a child.
					if (!SwingTools.isMouseEventExitedToChildComponents(ExecutePanel.this, e)) {
						highlight(false);
					}
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					highlight(true);
				}

			};
		}
		return hoverMouseListener;
	}

	private MouseListener createOrGetDispatchMouseListener() {
		if (dispatchMouseListener == null) {
			dispatchMouseListener = new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// Each event is converted into this panel's coordinates and dispatched to the
					// panel, so its own listeners see it as if it happened on the panel.
					dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, ExecutePanel.this));
				}

				@Override
				public void mousePressed(MouseEvent e) {
					dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, ExecutePanel.this));
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, ExecutePanel.this));
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, ExecutePanel.this));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, ExecutePanel.this));
				}

			};
		}
		return dispatchMouseListener;
	}

	/**
	 * Unlike the full dispatch listener, this one forwards only enter and exit, which keeps clicks
	 * on link buttons from also reaching the panel's toggle listener.
	 */
	private MouseListener createOrGetDispatchMouseEnterExitListener() {
		if (dispatchMouseEnterExitListener == null) {
			dispatchMouseEnterExitListener = new MouseAdapter() {

				@Override
				public void mouseEntered(MouseEvent e) {
					dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, ExecutePanel.this));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					dispatchEvent(SwingUtilities.convertMouseEvent(e.getComponent(), e, ExecutePanel.this));
				}

			};
		}
		return dispatchMouseEnterExitListener;
	}

	/**
	 * Highlights the log button and the executions panel.
	 */
	private void highlightLogButton(boolean highlight) {
		// Border and opacity together make the button's hover look visible; the panel highlight
		// follows the same flag.
		btLog.setBorderPainted(highlight);
		btLog.setOpaque(highlight);
		highlight(highlight);
	}

	/**
	 * Highlights the main execution panel.
	 */
	private void highlight(final boolean highlight) {
		// Un-highlighting restores a color only after setDefaultBackground has been called; until
		// then the panel keeps its current background.
		if (highlight) {
			setBackground(COLOR_HIGHLIGHT);
		} else if (defaultBackground != null) {
			setBackground(defaultBackground);
		}
	}

	/**
	 * Formats a date
	 */
	private String formatDate(final Date date) {
		// Uses the calling thread's own DateFormat with medium date and time style in the default
		// locale.
		return DATE_FORMAT.get().format(date);
	}

	/**
	 * Sets the default background.
	 */
	public void setDefaultBackground(final Color color) {
		// The color restored by highlight(false) when the pointer leaves the panel or its buttons.
		this.defaultBackground = color;
	}

	/**
	 * Updates only the time consumed.
	 */
	public void updateRunningDuration() {
		// Do nothing if the execution is not running
		if (!executeEntry.getState().equals(ExecuteState.RUNNING)) {
			return;
		}

		// The end time is the local clock plus the server-client delta from MonitoringController,
		// so the duration is measured against the server's start timestamp; the start date string
		// must hold epoch milliseconds.
		Date startDate = new Date(Long.parseLong(executeEntry.getStartDate()));
		lblTimeConsumed.setText(
				getTimeDiff(startDate.getTime(), System.currentTimeMillis() + MonitoringController.INSTANCE.getDeltaServerClientTime()));
	}

	/**
	 * Gets the time difference between the start time and end time as time string (seconds are
	 * omitted if the difference is at least one day)
	 * 
	 * @param startTime
	 *            start of the time interval in milliseconds
	 * @param endTime
	 *            end of the time interval in milliseconds
	 * @return time string
	 */
	private String getTimeDiff(long startTime, long endTime) {
		// Each unit is taken modulo the next larger one and zero parts are skipped. For example
		// 3,725,000 ms gives "1h 2m 5s", while 90,061,000 ms gives "1d 1h 1m " with a trailing
		// space, because seconds are dropped once a day is reached. A zero or negative difference
		// yields an empty string.
		long timeDiff = endTime - startTime;
		long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiff) % 60;
		long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff) % 60;
		long hours = TimeUnit.MILLISECONDS.toHours(timeDiff) % 24;
		long days = TimeUnit.MILLISECONDS.toDays(timeDiff);

		StringBuffer b = new StringBuffer();
		if (days >= 1) {
			b.append(days + "d ");
		}
		if (hours >= 1) {
			b.append(hours + "h ");
		}
		if (minutes >= 1) {
			b.append(minutes + "m ");
		}
		if (days == 0 && seconds >= 1) {
			b.append(seconds + "s");
		}
		return b.toString();
	}

	@Override
	public void update(final Observable<ExecuteEntry> observable, final ExecuteEntry executeEntry) {
		// Goes through updateExecuteEntry, so notifications for other ids are ignored there.
		updateExecuteEntry(executeEntry);
	}

	public boolean isInFilter() {
		// Membership is checked against the model's filtered collection, the same test
		// updateExecuteEntry uses to set this panel's visibility.
		if (model.getFilteredModel().contains(executeEntry)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the text after the last slash, or the whole location when there is none; for example
	 * "folder/result" gives "result", a trailing slash gives an empty name and null stays null.
	 */
	private String extractName(String location) {
		if (location == null) {
			return null;
		}
		String name = "";
		int lastIndex = location.lastIndexOf("/");
		if (lastIndex == -1) {
			name = location;
		} else {
			name = location.substring(lastIndex + 1);
		}
		return name;
	}

	/**
	 * Updates the height depending on the shown information.
	 */
	private void updateHeight() {
		// Starts with one row for the first line and adds one ROW_HEIGHT per visible detail row.
		// For example an expanded entry with hardware, a time limit, no error and two results
		// gives 25 + 25 + 25 + (25 + 2 * 25) + 5 = 155, while a collapsed entry gives 25 + 1 = 26.
		int totalHeight = ROW_HEIGHT;

		if (hardwarePanel.isVisible()) {
			totalHeight += ROW_HEIGHT;
		}
		if (executionTimeLimitPanel.isVisible()) {
			totalHeight += ROW_HEIGHT;
		}
		if (errorPanel.isVisible()) {
			totalHeight += ROW_HEIGHT;
		}
		if (resultPanel.isVisible()) {
			int resultPanelHeight = 0;
			int numberOfResults = executeEntry == null || executeEntry.getResults() == null ? 0
					: executeEntry.getResults().length;
			if (numberOfResults > 0) {
				// The result height covers the header row plus one row per result, matching the
				// rows built in updateExecuteEntry; it is counted only while the result panel is
				// visible.
				resultPanelHeight += ROW_HEIGHT;
				resultPanelHeight += ROW_HEIGHT * numberOfResults;
			}
			totalHeight += resultPanelHeight;
		}

		if (executeEntry != null && executeEntry.isExpanded()) {
			totalHeight += EXECUTE_PANEL_MARGIN_BOTTOM_EXPANDED;
		} else {
			totalHeight += EXECUTE_PANEL_MARGIN_BOTTOM_DEFAULT;
		}

		// Resize to height
		setMinimumSize(new Dimension(getPreferredSize().width, totalHeight));
		setPreferredSize(new Dimension(getPreferredSize().width, totalHeight));
		setMaximumSize(new Dimension(getMaximumSize().width, getPreferredSize().height));

	}

}
