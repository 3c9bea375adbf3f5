/*
 * A Swing panel that lists a deployment's alert definitions and alert notifications, using a
 * CardLayout to switch between a loading card, an error card and a content card. setDeployment is
 * the one load and refresh path. It shows the wait card, then a background worker fetches alerts,
 * notifications and scheduler queue names, and on completion fills both tables and sets the button
 * states. The create, check-now, delete and acknowledge actions each run their remote call in
 * their own worker and then call setDeployment again to reload the view. The alert ids and queue
 * names collected during a load are handed to the new-alert dialog, and every action reads the
 * deployment field, so setDeployment must have run first.
 */
package com.solrevex.extension.mdm.gui.deployment.alerts;

import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.Alert;
import com.solrevex.extension.mdm.AlertNotification;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.deployment.DeploymentPanel;
import com.solrevex.extension.mdm.gui.deployment.ViewComponent;
import com.solrevex.extension.mdm.gui.tools.ErrorBox;
import com.solrevex.extension.mdm.operator.AlertsOperator;
import com.solrevex.extension.mdm.services.AlertsHandler;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.ChartHeaderPanel;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.operator.IOContainer;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PasswordInputCanceledException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * GUI component to show the list of defined alerts for the selected deployment.
 */
public class AlertsView extends JPanel implements ViewComponent {

	private static final long serialVersionUID = 1087591994084404404L;

	/** view names */
	private static final String VIEW_WAIT = "wait";
	/**
	 * Each card is added under one of these keys in initGUI, and mainLayout.show selects a card by
	 * the same string.
	 */
	private static final String VIEW_ERROR = "error";
	private static final String VIEW_CONTENT = "content";

	/**
	 * Every operation shows the wait card first. A load then ends on the error card or the content
	 * card.
	 */
	private CardLayout mainLayout;
	private ErrorBox errorBox;

	/**
	 * Set only by setDeployment and read by every action and worker, so it must be set before any
	 * button or table action runs.
	 */
	private Deployment deployment;

	/**
	 * Rebuilt on each load from the ids of the loaded alerts, skipping null ids, and passed to
	 * NewAlertDialog.
	 */
	private List<String> currentAlertNames = new LinkedList<>();
	/**
	 * Replaced, not cleared, by updateQueueNames on each load. After a successful load it holds at
	 * least one entry, because an empty result becomes the single name DEFAULT.
	 */
	private List<String> queueNames = new LinkedList<>();
	private WebButton createAlertButton;
	private WebButton clearNotificationsButton;

	private AlertsTable alertsTable;
	private NotificationsTable notificationsTable;

	/***
	 * Creates the alert view.
	 */
	public AlertsView() {
		initGUI();
	}

	/***
	 * Creates the GUI.
	 */
	private void initGUI() {
		mainLayout = new CardLayout();
		setLayout(mainLayout);
		setBackground(Color.WHITE);

		// wait panel
		GeneralLoadingPanel waitPanel = new GeneralLoadingPanel();
		waitPanel.setTitle("Please wait...");
		add(waitPanel, VIEW_WAIT);

		// error box (instead of waitPanel)
		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		errorBox = new ErrorBox(Color.WHITE);
		errorPanel.add(errorBox);
		add(errorPanel, VIEW_ERROR);

		// content panel
		JPanel contentPanel = new JPanel(new GridLayout(2, 1, 0, 80));
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		// The content card stacks the alerts section above the notifications section in two
		// equal-height rows with an 80-pixel gap.
		add(contentPanel, VIEW_CONTENT);

		// alerts panel
		JPanel alertsPanel = new JPanel(new BorderLayout());
		alertsPanel.setBackground(Color.WHITE);

		alertsTable = new AlertsTable(this);
		alertsPanel.add(alertsTable, BorderLayout.CENTER);

		// Opens NewAlertDialog with the known alert ids, the queue names and whether the
		// deployment location has email. Only when the dialog reports OK and returns a non-null
		// alert is that alert created and the creation logged with its trigger, timeframe and
		// frequency.
		class CreateAlertAction extends AbstractAction {

			private static final long serialVersionUID = 2645910589087097024L;

			CreateAlertAction() {
				super("Create New Alert");
				putValue(Action.LONG_DESCRIPTION,
						"Creates a new alert to check for the health of your deployment frequently.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				NewAlertDialog newAlertDialog = new NewAlertDialog(
						PluginInitModelSimulator.getMainApplicationFrame(), currentAlertNames, queueNames,
						deployment.getDeploymentLocation().hasEmail());
				newAlertDialog.setVisible(true);
				if (newAlertDialog.isOk()) {
					Alert alert = newAlertDialog.getAlertDefinition();
					if (alert != null) {
						createNewAlert(alert);
						UsageStatistics.logModelOpsAction(UsageStatistics.ALERT_CREATED,
								"type=" + AlertsOperator.TRIGGERS[alert.getTrigger()]
										+ "|timeframe=" + alert.getAlertTime().getDescription()
										+ "|frequency=" + alert.getAlertFrequency().getDescription());
					}
				}
			}
		}

		createAlertButton = new WebButton(new CreateAlertAction());
		// This is the bordered, unhighlighted look for when alerts exist. A successful load with
		// no alerts switches the button to highlighted with no border.
		createAlertButton.setHighlighted(false);
		createAlertButton.setShowBorder(true);

		JPanel createButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		createButtonPanel.setBackground(Color.WHITE);
		createButtonPanel.add(createAlertButton);

		alertsPanel.add(createButtonPanel, BorderLayout.NORTH);

		ChartHeaderPanel alertsHP = new ChartHeaderPanel("Alerts", alertsPanel);
		contentPanel.add(alertsHP);

		// notifications panel
		JPanel notificationsPanel = new JPanel(new BorderLayout());
		notificationsPanel.setBackground(Color.WHITE);

		notificationsTable = new NotificationsTable(this);
		notificationsPanel.add(notificationsTable, BorderLayout.CENTER);

		// Acknowledges every notification of the deployment through clearNotifications, which
		// passes a null id.
		class ClearNotificationsAction extends AbstractAction {

			private static final long serialVersionUID = 2645910589087097024L;

			ClearNotificationsAction() {
				super("Acknowledge All");
				putValue(Action.LONG_DESCRIPTION, "Acknowledge all past notifications and clears the table.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				clearNotifications();
			}
		}
		clearNotificationsButton = new WebButton(new ClearNotificationsAction());
		clearNotificationsButton.setHighlighted(false);
		clearNotificationsButton.setShowBorder(true);

		JPanel clearButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		clearButtonPanel.setBackground(Color.WHITE);
		clearButtonPanel.add(clearNotificationsButton);
		clearButtonPanel.add(Box.createVerticalGlue());

		notificationsPanel.add(clearButtonPanel, BorderLayout.NORTH);

		ChartHeaderPanel notificationsHP = new ChartHeaderPanel("Notifications", notificationsPanel);
		contentPanel.add(notificationsHP);
	}

	/**
	 * Hosts of this ViewComponent embed the panel itself.
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void cleanUp() {
		// do nothing
	}

	/**
	 * Stores the deployment and reloads the whole view. The wait card is shown and the active
	 * switch hidden at once on the calling thread, and the data is then fetched in a worker. Every
	 * action below also calls this method as its refresh.
	 */
	@Override
	public void setDeployment(Deployment deployment) {
		this.deployment = deployment;

		// wait panel
		mainLayout.show(this, VIEW_WAIT);
		// Only a successful load calls checkActivationState afterwards. A failed load leaves the
		// error card up and makes no such call.
		DeploymentPanel.getSingleton().hideActiveSwitch();

		MultiSwingWorker<Void, Void> loadAlertsWorker = new MultiSwingWorker<Void, Void>() {

			// Written in doInBackground and read in done. A non-null exception selects the error
			// card.
			private Throwable exception;
			private List<Alert> alerts;
			private List<AlertNotification> notifications;

			@Override
			protected Void doInBackground() {
				try {
					// alerts
					alerts = deployment.loadAlerts();
					Collections.sort(alerts);

					// notifications
					notifications = deployment.loadAlertNotifications();
					Collections.sort(notifications);

					// queue names
					updateQueueNames();

					// current alert names
					currentAlertNames.clear();
					if (alerts != null) {
						for (Alert alert : alerts) {
							String id = alert.getId();
							if (id != null) {
								currentAlertNames.add(id);
							}
						}
					}
				} catch (Throwable e) {
					// Any failure in any of the steps above lands here. The exception is logged
					// and kept for done.
					LogService.getRoot().log(Level.WARNING,
							"Cannot fetch alert notifications: " + e.getMessage(), e);
					exception = e;
				}
				return null;
			}

			@Override
			public void done() {
				if (exception != null) {
					mainLayout.show(AlertsView.this, VIEW_ERROR);
					// A failure without a message gets the generic text. Otherwise the exception's
					// message is shown in the error box.
					if (exception.getMessage() == null) {
						errorBox.setError("Alerts Unavailable",
								"Unable to load alerts. Please try again or see log for details.");
					} else {
						errorBox.setError("Alerts Unavailable", "Unable to load alerts: " + exception.getMessage());
					}
				} else {
					// set alerts
					alertsTable.setAlerts(alerts);
					// With no alerts the table is hidden, and the create button is drawn
					// highlighted without a border. For example, zero alerts gives highlighted
					// true and border false, while three alerts gives highlighted false and border
					// true.
					if (alerts == null || alerts.size() == 0) {
						alertsTable.setVisible(false);
					} else {
						alertsTable.setVisible(true);
					}

					createAlertButton.setHighlighted(true);
					createAlertButton.setShowBorder(false);
					if (alerts != null && alerts.size() > 0) {
						createAlertButton.setHighlighted(false);
						createAlertButton.setShowBorder(true);
					}

					// set notifications
					notificationsTable.setNotifications(notifications);
					if (notifications == null || notifications.size() == 0) {
						notificationsTable.setVisible(false);
					} else {
						notificationsTable.setVisible(true);
					}

					// The acknowledge button is enabled only when at least one notification was
					// loaded.
					clearNotificationsButton.setEnabled(false);
					if (notifications != null && notifications.size() > 0) {
						clearNotificationsButton.setEnabled(true);
					}

					mainLayout.show(AlertsView.this, VIEW_CONTENT);

					DeploymentPanel.getSingleton().checkActivationState();
				}
			}
		};
		loadAlertsWorker.execute();

	}

	/**
	 * Checks the current alert now.
	 *
	 * @param alert
	 *            The alert to be checked.
	 */
	void checkNow(Alert alert) {

		// Builds an alert process for this one alert, using its id, trigger, threshold, day count
		// and email, and runs it once in the background. It then reloads the view and reports the
		// outcome in a dialog.
		mainLayout.show(AlertsView.this, VIEW_WAIT);

		MultiSwingWorker<Void, Void> checkNowWorker = new MultiSwingWorker<Void, Void>() {

			private Throwable exception;
			private ExampleSet result;

			@Override
			protected Void doInBackground() {
				try {
					// create process
					com.solrevex.Process alertProcess = AlertsHandler.createAlertProcess(deployment, alert.getId(),
							alert.getTrigger(), alert.getThreshold(), alert.getAlertTime().getNumberOfDays(),
							alert.getEmail(), false);

					// start process
					if (alertProcess != null) {
						// The process starts with an empty input container. Only the ExampleSet in
						// its results is kept for the result dialog.
						IOContainer results = alertProcess.run(new IOContainer());
						if (results != null) {
							result = results.get(ExampleSet.class);
						}
					}

					// Logged only when nothing above has thrown. If no process was created, this
					// is still logged, and result stays null, so the dialog says no alert was
					// triggered.
					UsageStatistics.logModelOpsAction(UsageStatistics.ALERT_CHECK_NOW,
							"type=" + AlertsOperator.TRIGGERS[alert.getTrigger()]
									+ "|timeframe=" + alert.getAlertTime().getDescription()
									+ "|frequency=" + alert.getAlertFrequency().getDescription());

				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING,
							"Cannot check alert: " + e.getMessage(), e);
					exception = e;
				}
				return null;
			}

			@Override
			public void done() {
				// The reload starts before the dialogs below open. The view therefore refreshes
				// behind the modal result or error dialog.
				setDeployment(deployment);

				if (exception != null) {
					JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
							"Cannot check alert: " + exception.getMessage(), "Check Failed", JOptionPane.ERROR_MESSAGE);
				} else {
					// alert run result
					JDialog resultDialog = new JDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Check Result",
							true);
					SwingTools.setDialogIcon(resultDialog);
					resultDialog.setLayout(new BorderLayout());
					resultDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

					// The placeholder text is replaced once the styled HTML editor kit is
					// installed. The kit comes first so the text is rendered with the stylesheet.
					JEditorPane introText = new JEditorPane("text/html", "<html>-</html>");
					introText.setEditable(false);

					// style sheet
					ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
					hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));

					introText.setEditorKit(hed);
					introText.setContentType("text/html");
					introText.setText("<html><center>No alert has been triggered.</center></html>");

					// Only a result with exactly one row replaces the default text, using that
					// row's BODY value as HTML. For example, a result with zero or two rows keeps
					// "No alert has been triggered."
					if (result != null && result.size() == 1) {
						Example example = result.getExample(0);
						String resultString = example.getValueAsString(result.getAttributes().get("BODY"));
						introText.setText(resultString);
					}
					introText.setEditable(false);
					introText.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

					resultDialog.add(introText, BorderLayout.CENTER);

					// button panel
					JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
					JButton closeButton = new JButton("Close");
					// Hides and then disposes the dialog, which also happens when the window is
					// closed, through DISPOSE_ON_CLOSE.
					closeButton.addActionListener(e -> {
						resultDialog.setVisible(false);
						resultDialog.dispose();
					});
					buttonPanel.add(closeButton);
					buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

					resultDialog.add(buttonPanel, BorderLayout.SOUTH);

					// show dialog
					resultDialog.setSize(800, 220);
					resultDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
					resultDialog.setVisible(true);
				}
			}
		};
		checkNowWorker.execute();
	}

	/***
	 * Deletes the given alert.
	 *
	 * @param alert
	 *            The alert to be deleted.
	 */
	void deleteAlert(Alert alert) {

		// Deletes the alert remotely in the background and logs the deletion only if no exception
		// occurred. The view is always reloaded afterwards.
		mainLayout.show(AlertsView.this, VIEW_WAIT);

		MultiSwingWorker<Void, Void> deleteAlertWorker = new MultiSwingWorker<Void, Void>() {

			private Throwable exception;

			@Override
			protected Void doInBackground() {
				try {
					deployment.deleteAlert(alert);
					UsageStatistics.logModelOpsAction(UsageStatistics.ALERT_DELETED,
							"type=" + AlertsOperator.TRIGGERS[alert.getTrigger()]
									+ "|timeframe=" + alert.getAlertTime().getDescription()
									+ "|frequency=" + alert.getAlertFrequency().getDescription());
				} catch (Throwable e) {
					LogService.getRoot().log(Level.WARNING,
							"Cannot delete alert: " + e.getMessage(), e);
					exception = e;
				}
				return null;
			}

			@Override
			public void done() {
				if (exception != null) {
					JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
							"Cannot delete alert: " + exception.getMessage(), "Deletion Failed", JOptionPane.ERROR_MESSAGE);
				}
				// showMessageDialog blocks, so on failure the reload starts only after the error
				// dialog is dismissed. Until then the wait card stays visible.
				setDeployment(deployment); // refresh
			}
		};
		deleteAlertWorker.execute();
	}

	/***
	 * Clear the notifications for the given alert.
	 *
	 */
	void clearNotificationsForID(String id) {

		// A null id acknowledges all notifications of the deployment, and any other id
		// acknowledges only that alert's notifications. Only RepositoryException is caught and
		// recorded in this worker.
		mainLayout.show(AlertsView.this, VIEW_WAIT);

		MultiSwingWorker<Void, Void> clearAlertsWorker = new MultiSwingWorker<Void, Void>() {

			private Throwable exception;

			@Override
			protected Void doInBackground() {
				try {
					if (id == null) {
						deployment.clearAlertNotifications();
					} else {
						deployment.clearAlertNotificationsForID(id);
					}
				} catch (RepositoryException e) {
					exception = e;
					LogService.getRoot().log(Level.WARNING,
							"Cannot fetch alert notifications: " + e.getMessage(), e);
				}
				return null;
			}

			@Override
			public void done() {
				if (exception != null) {
					JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
							"Cannot acknowledge notifications: " + exception.getMessage(), "Acknowledge Failed",
							JOptionPane.ERROR_MESSAGE);
				}
				// The view is reloaded whether or not the acknowledgement failed, so the tables
				// show the server's current state.
				setDeployment(deployment); // refresh
			}
		};
		clearAlertsWorker.execute();
	}

	/***
	 * Clear all the notifications.
	 *
	 */
	private void clearNotifications() {
		// The null id selects the acknowledge-all branch of clearNotificationsForID.
		clearNotificationsForID(null);
	}

	/***
	 * Creates the alert on the RM server.
	 *
	 * @param alert
	 *            The created alert.
	 */
	private void createNewAlert(Alert alert) {

		// Both remote steps share one try block. If adding the scheduler entry throws, the alert
		// definition is not stored, and only the error dialog and a reload follow.
		mainLayout.show(AlertsView.this, VIEW_WAIT);

		MultiSwingWorker<Void, Void> createAlertWorker = new MultiSwingWorker<Void, Void>() {

			private Throwable exception;

			@Override
			protected Void doInBackground() {
				try {
					// add schedule entry if deployment active
					if (deployment.isActive()) {
						AlertsHandler.addSchedulerEntry(deployment, alert);
					}

					// add alert definition anyway
					deployment.addAlert(alert);
				} catch (Throwable e) {
					exception = e;
					LogService.getRoot().log(Level.WARNING,
							"Cannot create new alert: " + e.getMessage(), e);
				}
				return null;
			}

			@Override
			public void done() {
				if (exception != null) {
					JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
							"Problem during alert creation:\n" + exception.getMessage(), "Alert Creation Failed", JOptionPane.ERROR_MESSAGE);
				}
				setDeployment(deployment); // refresh
			}
		};
		createAlertWorker.execute();

	}

	/***
	 * Fetches the queue names from the selected RM server.
	 *
	 */
	private void updateQueueNames() throws RepositoryException, PasswordInputCanceledException {
		// The deployment location's repository is cast to RemoteRepository. Any other repository
		// type makes the cast throw, which the load worker turns into the error card.
		RemoteRepository repository = (RemoteRepository) deployment.getDeploymentLocation().getLocation()
				.getRepository();
		queueNames = repository.getScheduler().getQueueNames();
		// A null list from the scheduler becomes an empty list, and an empty list then gets
		// DEFAULT as its only name.
		if (queueNames == null) {
			queueNames = new LinkedList<>();
		}
		if (queueNames.isEmpty()) {
			queueNames.add("DEFAULT");
		}
	}
}
