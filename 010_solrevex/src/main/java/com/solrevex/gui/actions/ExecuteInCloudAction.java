/*
 * Runs the currently open process remotely. A background progress thread first saves unsaved
 * changes and refreshes the cloud user info. It then shows a pre-flight check dialog and a
 * confirmation dialog on the Swing event thread, and finally starts a second progress thread that
 * logs in, builds a JobUpload, uploads and starts it, and begins monitoring. Answers from the
 * dialogs cross back to the worker thread through atomic holders that are written inside
 * invokeAndWait. Two notification panels are built once in the constructor and reused for the
 * success popup and the save-failure popup.
 */
package com.solrevex.gui.actions;

import com.solrevex.ProblemOperator;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.dialog.CloudExecutionConfirmDialog;
import com.solrevex.gui.dialog.CloudProcessCheckDialog;
import com.solrevex.gui.monitoring.controller.MonitoringController;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.gui.tools.NotificationPopup;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.job.JobUpload;
import com.solrevex.job.entity.Hardware;
import com.solrevex.job.exception.JobExecutionException;
import com.solrevex.job.exception.JobInvalidHardwareException;
import com.solrevex.job.exception.JobPaymentException;
import com.solrevex.job.exception.JobUploadException;
import com.solrevex.job.monitoring.exception.JobMonitoringException;
import com.solrevex.maintenance.MaintenanceInterval;
import com.solrevex.maintenance.MaintenanceService;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessRootOperator;
import com.solrevex.repository.CloudRepository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.entity.UserInfo;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.CloudUtilities;
import com.solrevex.tools.CredentialsInputCancelledException;
import com.solrevex.tools.CredentialsInvalidException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ServerAPILevelIncompatibleException;
import com.solrevex.tools.nexus.NexusCommunicationException;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The Action executes the current process in the SolreVex Cloud.
 */
public class ExecuteInCloudAction extends AbstractAction {

	private static final long serialVersionUID = 2421301989243330887L;

	/**
	 * Resolved once, when the class loads, from the GUI bundle; checkForPotentialProblems picks
	 * one per problem type for the check dialog.
	 */
	private static final String MESSAGE_POTENTIAL_PROBLEMS = I18N.getMessage(I18N.getGUIBundle(),
			"gui.dialog.cloud_process_check.message_potential_problems");
	private static final String MESSAGE_INVALID_REPOSITORY_USED = I18N.getMessage(I18N.getGUIBundle(),
			"gui.dialog.cloud_process_check.message_invalid_repository_used");
	private static final String MESSAGE_INVALID_DATABASE_DRIVER = I18N.getMessage(I18N.getGUIBundle(),
			"gui.dialog.cloud_process_check.message_nonstandard_database_driver");
	private static final String MESSAGE_THE_OPERATOR_IS_FORBIDDEN = I18N.getMessage(I18N.getGUIBundle(),
			"gui.dialog.cloud_process_check.message_operator_forbidden");
	private static final String MESSAGE_ACCESS_FILE_SYSTEM = I18N.getMessage(I18N.getGUIBundle(),
			"gui.dialog.cloud_process_check.message_access_file_system");
	private static final String MESSAGE_POTENTIAL_INFINITE_LOOP = I18N.getMessage(I18N.getGUIBundle(),
			"gui.dialog.cloud_process_check.message_potential_infinite_loop");
	private static final String MESSAGE_WARNING_QUOTA = I18N.getMessage(I18N.getGUIBundle(),
			"gui.dialog.cloud_process_check.message_warning_quota");
	private static final String MESSAGE_MAINTENANCE_WARNING = I18N.getMessage(I18N.getGUIBundle(),
			"gui.dialog.cloud_process_check.message_maintenance_running");

	private static final String MESSAGE_PROCESS_EMPTY = I18N.getMessage(I18N.getGUIBundle(),
			"gui.dialog.cloud_process_check.message_process_empty");

	/**
	 * The success popup uses the shorter delay and the save-failure popup the longer one.
	 */
	private static final int DELAY_BEFORE_FADE = 3000;
	private static final int DELAY_BEFORE_FADE_ERROR = 10_000;
	/**
	 * BORDER_SIZE and DISTANCE_BETWEEN_ICON_AND_LABEL are EmptyBorder insets in pixels; the other
	 * two are offsets passed to showFadingPopup.
	 */
	private static final int BORDER_SIZE = 20;
	private static final int DISTANCE_TO_THE_BOTTOM = 40;
	private static final int DISTANCE_TO_THE_RIGHT = 30;
	private static final int DISTANCE_BETWEEN_ICON_AND_LABEL = 10;
	private static final NotificationPopup.PopupLocation POPUP_LOCATION = NotificationPopup.PopupLocation.LOWER_RIGHT;


	/**
	 * Fixed for the life of the action; it is passed both to the confirmation dialog and to the
	 * JobUpload.
	 */
	private final Hardware hw;
	/**
	 * Both panels are built once in the constructor, so every popup reuses the same component.
	 */
	private JPanel notificationSuccessfulPanel;
	private JPanel notificationFailedPanel;

	/**
	 * Creates the UI for the action.
	 *
	 * @param hw
	 *            the hardware that should be used in the cloud execution
	 */
	public ExecuteInCloudAction(final Hardware hw) {
		super(I18N.getMessage(I18N.getGUIBundle(), "gui.action.cloud_execution.execute.label"));
		this.hw = hw;
		// The tooltip is set only when the bundle returns a text for the key.
		String tip = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action.cloud_execution.execute.tip");
		if (tip != null) {
			putValue(SHORT_DESCRIPTION, tip);
		}
		notificationSuccessfulPanel = createNotificationPanel("gui.dialog.message.cloud_execution.execute.icon", "gui.dialog.message.cloud_execution.execute.message");
		notificationFailedPanel = createNotificationPanel("gui.dialog.error.cloud_execution.execute.icon", "gui.dialog.error.cloud_execution.execute.message");
	}

	/**
	 * Creates a notification panel with the given icon and message keys
	 *
	 * @param iconKey
	 * 		the key for the icon
	 * @param messageKey
	 * 		the key for the message
	 * @return a JPanel with the icon and the message
	 */
	private JPanel createNotificationPanel(final String iconKey, final String messageKey) {
		// Fills the panel with a vertical gradient, from a brighter shade at the top to the plain
		// background at the bottom. Swing paints children after paintComponent, so the icon and
		// label still show on top of it.
		JPanel notificationPanel = new JPanel() {

			private static final long serialVersionUID = -5995006010456449949L;

			@Override
			protected void paintComponent(final Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g;
				Color bg = getBackground();
				GradientPaint gp = new GradientPaint(0, 0, bg.brighter(), 0, getHeight(), bg);
				g2.setPaint(gp);
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		// X_AXIS places the icon to the left of the label.
		notificationPanel.setLayout(new BoxLayout(notificationPanel, BoxLayout.X_AXIS));

		JLabel icon = new JLabel();
		icon.setIcon(SwingTools.createIcon("48/" + I18N.getGUIMessage(iconKey)));

		// The icon's right inset and the label's left inset are both 10, so icon and text sit 20
		// pixels apart.
		icon.setBorder(new EmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, DISTANCE_BETWEEN_ICON_AND_LABEL));
		// Wrapping the text in HTML lets the label set a 12px font and render the message as
		// markup.
		JLabel label = new JLabel("<html><div style='font-size:12px;'>" + I18N.getGUIMessage(messageKey) + "</div></html>");

		label.setBorder(new EmptyBorder(BORDER_SIZE, DISTANCE_BETWEEN_ICON_AND_LABEL, BORDER_SIZE, BORDER_SIZE));
		notificationPanel.add(icon);
		notificationPanel.add(label);
		return notificationPanel;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The whole flow runs off the event thread. Dialogs are pushed to it with invokeAndWait,
		// so this thread blocks until the user answers.
		ProgressThread executeInCloudProgressThread = new ProgressThread("cloud_execution.execute_in_cloud") {

			@Override
			public void run() {
				// With unsaved changes, Cancel aborts the run and a failed save shows the error
				// popup and aborts. Only a successful save continues.
				if (SolreVexGUI.getMainFrame().isChanged()) {
					if (SwingTools.showConfirmDialog("save_before_cloud_run", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
						return;
					}
					if (!SaveAction.save(SolreVexGUI.getMainFrame().getProcess())) {
						NotificationPopup.showFadingPopup(notificationFailedPanel, MainFrame.getApplicationFrame(), POPUP_LOCATION, DELAY_BEFORE_FADE_ERROR, DISTANCE_TO_THE_RIGHT, DISTANCE_TO_THE_BOTTOM);
						return;
					}
				}
				try {
					// Refreshed first so that the quota check in checkForPotentialProblems reads
					// current values. A CloudClientException from here ends the run at the outer
					// catch without a message.
					CloudClient.INSTANCE.updateUserInfo();

					boolean executeInCloud = checkForPotentialProblems();
					if (executeInCloud) {
						// Atomic holders are needed because the anonymous Runnable can only
						// capture effectively final locals. They are written on the event thread
						// and read here after invokeAndWait returns.
						AtomicBoolean confirmed = new AtomicBoolean(false);
						AtomicInteger timeLimit = new AtomicInteger();
						try {
							SwingUtilities.invokeAndWait(new Runnable() {

								@Override
								public void run() {
									try {
										CloudExecutionConfirmDialog timeLimitDialog = new CloudExecutionConfirmDialog(hw);
										timeLimitDialog.setVisible(true);
										if (timeLimitDialog.wasConfirmed()) {
											confirmed.set(true);
											timeLimit.set(timeLimitDialog.getExecutionTimeLimit());
										}
									} catch (CloudClientException e) {
										// If the dialog cannot be created, confirmed stays false
										// and no job is submitted.
										SwingTools.showVerySimpleErrorMessage("cloud_execution.connection_error");
										LogService.getRoot().log(Level.WARNING, "Failed to create SolreVex Cloud job submission dialog.", e);
									} catch (JobMonitoringException e) {
										SwingTools.showMessageDialog("execution_time_limit_failed", e.getMessage());
									}
								}
							});
						} catch (InvocationTargetException | InterruptedException e1) {
							// An interrupt or a dialog failure also leaves confirmed false, so the
							// job is skipped.
							LogService.getRoot().log(Level.SEVERE, "Failed to display SolreVex Cloud job submission dialog.", e1);
						}
						if (confirmed.get()) {
							// executeProcessInCloud starts its own thread and returns at once. The
							// monitoring view therefore opens before the upload finishes, and it
							// opens even when the process is not stored in a cloud repository.
							executeProcessInCloud(SolreVexGUI.getMainFrame().getProcess(), hw, timeLimit.get());
							MonitoringController.INSTANCE.showMonitoringView();
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									// Docking changes are made on the event thread.
									DockingTools.openDockable("cloud_process_monitor");
								}
							});
						}
					}
				} catch (CloudClientException e1) {
				}

			}
		};
		// The flow cannot be cancelled, has no measurable progress, and is registered as depending
		// on the "save_action" task.
		executeInCloudProgressThread.setCancelable(false);
		executeInCloudProgressThread.setIndeterminate(true);
		executeInCloudProgressThread.addDependency("save_action");
		executeInCloudProgressThread.start();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		String tip = null;
		if (enabled) {
			tip = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action.cloud_execution.execute.tip");
		} else {
			tip = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action.cloud_execution.execute_disabled.tip");
		}
		if (tip != null) {
			putValue(SHORT_DESCRIPTION, tip);
		}
	}

	/**
	 * Returns true only when the process has a location whose repository is a CloudRepository. A
	 * failing repository lookup counts as not stored in the cloud.
	 */
	private boolean isStoredInCloud(final com.solrevex.Process process) {
		try {
			RepositoryLocation location = process.getRepositoryLocation();
			if (location == null || !(location.getRepository() instanceof CloudRepository)) {
				return false;
			} else {
				return true;
			}
		} catch (RepositoryException e) {
			return false;
		}
	}

	/**
	 * Works in two phases on one progress listener with a total of 100. Preparation moves it to 5
	 * after login and to 50 after the JobUpload is built. The upload then reports the rest itself.
	 */
	private void executeProcessInCloud(final com.solrevex.Process process, final Hardware selectedHardware, final int executionTimeLimit) {
		if (!isStoredInCloud(process)) {
			return;
		}
		ProgressThread jobCreation = new ProgressThread("cloud_job_creation", true) {

			@Override
			public void run() {
				JobUpload jobUpload = null;
				try {
					getProgressListener().setTotal(100);
					CloudClient.INSTANCE.login();
					getProgressListener().setCompleted(5);
					jobUpload = new JobUpload(process, selectedHardware, executionTimeLimit);
					getProgressListener().setCompleted(50);
				} catch (CredentialsInputCancelledException e) {
				} catch (CredentialsInvalidException e) {
					// A cancelled credentials prompt ends preparation with no message. Each other
					// known failure shows its own error, and any other exception is also logged as
					// severe.
					SwingTools.showVerySimpleErrorMessage("cloud_execution.invalid_credentials");
				} catch (ServerAPILevelIncompatibleException e) {
					SwingTools.showMessageDialog("cloud_server_api_level_incompatible", e.getMessage());
				} catch (NexusCommunicationException e) {
					SwingTools.showVerySimpleErrorMessage("nexus_comm_problem");
				} catch (NoSuchAlgorithmException e) {
					SwingTools.showVerySimpleErrorMessage("cloud_execution.encryption_not_available");
				} catch (Exception e) {
					SwingTools.showVerySimpleErrorMessage("cloud_execution.execute");
					LogService.getRoot().log(Level.SEVERE, "Failed to prepare process for cloud execution.", e);
				} finally {
					// Progress is completed here only when preparation failed. On success the same
					// listener carries on into the upload phase, whose own finally completes it.
					if (jobUpload == null) {
						getProgressListener().complete();
					}
				}

				if (jobUpload == null) {
					return;
				}

				try {
					jobUpload.uploadAndExecute(getProgressListener());

					// Monitoring starts, and the success popup is queued on the event thread, only
					// after uploadAndExecute returns without throwing.
					MonitoringController.INSTANCE.startMonitoring();
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							NotificationPopup.showFadingPopup(notificationSuccessfulPanel, MainFrame.getApplicationFrame(), POPUP_LOCATION, DELAY_BEFORE_FADE, DISTANCE_TO_THE_RIGHT, DISTANCE_TO_THE_BOTTOM);
						}
					});
				} catch (JobInvalidHardwareException e) {
					SwingTools.showVerySimpleErrorMessage("cloud_execution.invalid_hardware");
				} catch (JobUploadException e) {
					SwingTools.showVerySimpleErrorMessage("cloud_execution.execute");
					// Only the HTTP code is logged, not the exception.
					LogService.getRoot().log(Level.WARNING, "Job submission failed, code: " + e.getHTTPCode());
				} catch (JobExecutionException e) {
					SwingTools.showVerySimpleErrorMessage("cloud_execution.execute");
					LogService.getRoot().log(Level.WARNING, "Job execution failed, code: " + e.getHTTPCode());
				} catch (CredentialsInputCancelledException e) {
					SwingTools.showVerySimpleErrorMessage("cloud_execution.no_credentials");
				} catch (CredentialsInvalidException e) {
					SwingTools.showVerySimpleErrorMessage("cloud_execution.invalid_credentials");
				} catch (JobPaymentException e) {
					SwingTools.showVerySimpleErrorMessage("cloud_execution.not_enough_credits");
				} catch (JobMonitoringException e) {
					SwingTools.showVerySimpleErrorMessage("cloud_monitor.cancel_timer");
				} catch (Exception e) {
					SwingTools.showVerySimpleErrorMessage("cloud_execution.connection_error");
					LogService.getRoot().log(Level.WARNING, "Job submission and execution failed!", e);
				} finally {
					// Runs for both success and failure, so the progress entry is always closed.
					getProgressListener().complete();
				}
			}
		};
		jobCreation.start();
	}

	/**
	 * Returns true when the job should go ahead: either nothing was found, or the user chose to
	 * launch anyway in the dialog. Returns false on any dialog failure.
	 */
	private boolean checkForPotentialProblems() {
		final com.solrevex.Process processToCheck = SolreVexGUI.getMainFrame().getProcess();

		// The process counts as empty when every operator is the root or is disabled; for example,
		// a root plus one disabled operator gives an empty-process error.
		boolean processEmpty = true;
		for (Operator op : processToCheck.getAllOperators()) {
			if (!(op instanceof ProcessRootOperator) && op.isEnabled()) {
				processEmpty = false;
				break;
			}
		}
		// A final copy so the Runnable below can capture it.
		final boolean processIsEmpty = processEmpty;
		// Read on the calling thread before switching to the event thread; a null value skips the
		// quota check.
		final UserInfo userInfo = CloudClient.INSTANCE.getUserInfo();
		AtomicBoolean runProcess = new AtomicBoolean(false);
		try {

			SwingUtilities.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					CloudProcessCheckDialog dialog = new CloudProcessCheckDialog();
					// Problematic operators are collected on the event thread, inside the
					// Runnable.
					List<ProblemOperator> foundProblematicOperators = CloudUtilities.getProblematicOperators(processToCheck);

					boolean quotaIsAlmostFull = false;
					// The quota warning is added when the used percentage is above
					// UserInfo.QUOTA_WARNING_PERCENTAGE.
					if (userInfo != null && userInfo.getQuotaPercentage() > 0 &&
							userInfo.getQuotaPercentage() > UserInfo.QUOTA_WARNING_PERCENTAGE) {
						quotaIsAlmostFull = true;
						dialog.addWarning(processToCheck.getProcessLocation().toString(),
								MESSAGE_WARNING_QUOTA);
					}

					if (processIsEmpty) {
						dialog.addError(processToCheck.getProcessLocation().toString(),
								MESSAGE_PROCESS_EMPTY);
					}

					boolean maintenanceScheduledSoon = false;
					// If the next maintenance has not started yet, the warning includes a
					// countdown built by getTimeDiff; otherwise it shows the generic
					// maintenance-running message.
					if (MaintenanceService.INSTANCE.isMaintenanceScheduledSoon()) {
						MaintenanceInterval interval = MaintenanceService.INSTANCE.getNextMaintenanceInterval();
						long currentTime = System.currentTimeMillis();
						long startTime = interval.getStartTime();
						if (currentTime < startTime) {
							String countdown = getTimeDiff(System.currentTimeMillis(), interval.getStartTime());
							dialog.addWarning(processToCheck.getProcessLocation().toString(),
									I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.cloud_process_check.message_maintenance", countdown));
						} else {
							dialog.addWarning(processToCheck.getProcessLocation().toString(),
									MESSAGE_MAINTENANCE_WARNING);
						}
						maintenanceScheduledSoon = true;
					}


					// Each problem's process is compared with the checked process by location
					// string. A problem found in a different process adds that process's location
					// as an extra argument to the dialog entry.
					for (ProblemOperator problemOperator : foundProblematicOperators) {
						String processName = problemOperator.getProcess().getProcessLocation().getShortName();
						String opName = problemOperator.getOperator().getName();
						if (!problemOperator.getProcess().getProcessLocation().toString().equals(processToCheck.getProcessLocation().toString())) {
							String processLocation = problemOperator.getProcess().getProcessLocation().toString();
							// Only BLACKLISTED is added as an error. Every other type is a
							// warning, and unlisted types fall back to the generic
							// potential-problems message.
							switch (problemOperator.getProblemType()) {
								case BLACKLISTED:
									dialog.addError(processName, opName,
											MESSAGE_THE_OPERATOR_IS_FORBIDDEN, processLocation);
									break;
								case NONSTANDARD_DATABASE_DRIVER:
									dialog.addWarning(processName, opName,
											MESSAGE_INVALID_DATABASE_DRIVER, processLocation);
									break;
								case POTENTIAL_INFINITE_LOOP:
									dialog.addWarning(processName, opName,
											MESSAGE_POTENTIAL_INFINITE_LOOP, processLocation);
									break;
								case FILE_ACCESS:
									dialog.addWarning(processName, opName,
											MESSAGE_ACCESS_FILE_SYSTEM, processLocation);
									break;
								case INVALID_REPOSITORY_USED:
									dialog.addWarning(processName, opName,
											MESSAGE_INVALID_REPOSITORY_USED, processLocation);
									break;
								default:
									dialog.addWarning(processName, opName,
											MESSAGE_POTENTIAL_PROBLEMS, processLocation);
									break;
							}
						} else {
							// The same mapping as above, without the location argument, for
							// problems in the checked process itself.
							switch (problemOperator.getProblemType()) {
								case BLACKLISTED:
									dialog.addError(processName, opName,
											MESSAGE_THE_OPERATOR_IS_FORBIDDEN);
									break;
								case NONSTANDARD_DATABASE_DRIVER:
									dialog.addWarning(processName, opName,
											MESSAGE_INVALID_DATABASE_DRIVER);
									break;
								case POTENTIAL_INFINITE_LOOP:
									dialog.addWarning(processName, opName,
											MESSAGE_POTENTIAL_INFINITE_LOOP);
									break;
								case FILE_ACCESS:
									dialog.addWarning(processName, opName,
											MESSAGE_ACCESS_FILE_SYSTEM);
									break;
								case INVALID_REPOSITORY_USED:
									dialog.addWarning(processName, opName,
											MESSAGE_INVALID_REPOSITORY_USED);
									break;
								default:
									dialog.addWarning(processName, opName,
											MESSAGE_POTENTIAL_PROBLEMS);
									break;
							}
						}
					}

					// The dialog appears only when something was found. If the process is empty,
					// its error is listed, and the outcome still depends on isLaunchAnyway.
					if ((foundProblematicOperators != null && !foundProblematicOperators.isEmpty()) || quotaIsAlmostFull || maintenanceScheduledSoon || processIsEmpty) {
						dialog.refresh();
						dialog.setVisible(true);
						runProcess.set(dialog.isLaunchAnyway());
					} else {
						runProcess.set(true);
					}

				}
			});
		}  catch (InvocationTargetException | InterruptedException e) {
			// Returning false here means no job is submitted.
			LogService.getRoot().log(Level.SEVERE, "Failed to display potential Cloud job problems.", e);
			return false;
		}
		return runProcess.get();
	}

	/**
	 * Formats the span as days, hours and minutes, dropping seconds and any zero part. For
	 * example, 90,061,000 ms gives days 1, hours 25 % 24 = 1 and minutes 1501 % 60 = 1, which
	 * yields "1d 1h 1m " with a trailing space. A span under one minute yields an empty string.
	 */
	private String getTimeDiff(final long startTime, final long endTime) {
		long timeDiff = endTime - startTime;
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
		return b.toString();
	}
}
