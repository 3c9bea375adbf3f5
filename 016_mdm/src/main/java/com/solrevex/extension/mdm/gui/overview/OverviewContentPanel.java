/*
 * Shows the deployments of one location and swaps between four views with a CardLayout: a wait
 * view, an error view, an onboarding view and a table view with statistics. updateLocation is the
 * entry point. It clears the cached overview statistics, then starts a background worker that
 * loads the deployments, per-deployment score series, model counts and alerts. The worker turns
 * these into DeploymentInfo rows and summary totals, and its done() pushes them into the stats
 * boxes and the table, then picks the view. Add-deployment callbacks reload the panel only when
 * the new deployment belongs to the location shown.
 */
package com.solrevex.extension.mdm.gui.overview;

import com.solrevex.extension.mdm.Alert;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentLocationManager;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.actions.AddDeploymentAction;
import com.solrevex.extension.mdm.gui.actions.AddDeploymentCallback;
import com.solrevex.extension.mdm.gui.actions.ClearCacheAction;
import com.solrevex.extension.mdm.gui.locations.LocationProvider;
import com.solrevex.extension.mdm.gui.tools.ErrorBox;
import com.solrevex.extension.mdm.gui.tools.StatsBar;
import com.solrevex.extension.mdm.gui.tools.StatsBox;
import com.solrevex.extension.mdm.logging.LoggingException;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.mdm.logging.OverviewAnalytics;
import com.solrevex.extension.mdm.logging.OverviewStatistics;
import com.solrevex.extension.mdm.tools.DateValue;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.repository.RepositoryConnectionCancelledException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

public class OverviewContentPanel extends JPanel implements AddDeploymentCallback, LocationProvider {

  private static final long serialVersionUID = 4164212210029898287L;

  /**
   * Card names for the CardLayout; each one must match the name used when the card was added in
   * initGUI.
   */
  private static final String VIEW_WAIT = "view_wait";

  private static final String VIEW_ERROR = "view_error";

  private static final String VIEW_TABLE = "view_table";

  private static final String VIEW_ONBOARDING = "view_onboarding";

  /**
   * Shown in the error card; its try-again button re-runs the location change through the main
   * panel.
   */
  private ErrorBox errorBox;

  /**
   * Button in the table view only; done() disables it on failure and changes its highlight
   * depending on whether deployments exist.
   */
  private WebButton addDeploymentButton;

  private WebButton clearCacheButton;

  private JPanel tablePanel;

  private CardLayout tablePanelLayout;

  private StatsBox activeDeploymentsBox;

  private StatsBox totalScoresBox;

  private StatsBox recentScoresBox;

  private StatsBox activeAlertsBox;

  private OverviewTable overviewTable;


  private OverviewMainPanel overviewMainPanel;

  /**
   * Null means no location is selected; getCurrentLocation returns this and deploymentAdded
   * compares against it.
   */
  private DeploymentLocation currentDeploymentLocation;

  /**
   * Creates the content panel for the given main panel.
   */
  OverviewContentPanel(OverviewMainPanel overviewMainPanel) {
    this.overviewMainPanel = overviewMainPanel;
    initGUI();
  }

  /**
   * Initializes the whole GUI.
   *
   */
  private void initGUI() {
    setLayout(new BorderLayout());
    setBackground(Color.WHITE);

    // This panel is both the callback and the location provider, because it implements both
    // AddDeploymentCallback and LocationProvider.
    AddDeploymentAction addDeploymentAction = new AddDeploymentAction(this, this);

    // the card panel switching between error, wait, onboarding and table views
    tablePanelLayout = new CardLayout();
    tablePanel = new JPanel(tablePanelLayout);
    tablePanel.setBackground(Color.WHITE);
    add(tablePanel, BorderLayout.CENTER);

    // the error panel
    JPanel errorPanel = new JPanel(new GridBagLayout());
    errorPanel.setBackground(Color.WHITE);
    // Try again does not call updateLocation directly; it asks the main panel to re-handle a
    // location change with a null second argument.
    ActionListener tryAgainListener = e -> overviewMainPanel.deploymentLocationsChanged(
            DeploymentLocationManager.getInstance(), null);
    errorBox = new ErrorBox(Color.WHITE, tryAgainListener);
    errorPanel.add(errorBox);
    tablePanel.add(errorPanel, VIEW_ERROR);

    // the wait panel
    GeneralLoadingPanel generalLoadingPanel = new GeneralLoadingPanel();
    generalLoadingPanel.setTitle("Please wait...");
    tablePanel.add(generalLoadingPanel, VIEW_WAIT);

    // onboarding panel
    NoDeploymentsPanel noDeploymentsPanel = new NoDeploymentsPanel(addDeploymentAction);
    tablePanel.add(noDeploymentsPanel, VIEW_ONBOARDING);

    // the content panel with stats, table and buttons
    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBackground(Color.WHITE);
    tablePanel.add(contentPanel, VIEW_TABLE);

    // add the actual table
    overviewTable = new OverviewTable();
    contentPanel.add(overviewTable, BorderLayout.CENTER);

    // the stats panel at the top
    JPanel statsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    statsPanel.setBackground(Color.WHITE);
    statsPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 40, 0));
    StatsBar statsBar = new StatsBar();
    statsPanel.add(statsBar);
    statsPanel.add(Box.createHorizontalGlue());
    contentPanel.add(statsPanel, BorderLayout.NORTH);

    // all the stats
    totalScoresBox = new StatsBox("Total Scores", StatsBox.Type.INTEGER,
        "The total number of scores which have been ever produced by all deployments in this location.");
    statsBar.addStatsBox(totalScoresBox);
    activeDeploymentsBox = new StatsBox("Active Deployments", StatsBox.Type.INTEGER,
        "The number of currently active deployments.");
    statsBar.addStatsBox(activeDeploymentsBox);
    recentScoresBox = new StatsBox("Weekly Scores", StatsBox.Type.INTEGER,
        "The number of scores of all active deployments in the last week.");
    statsBar.addStatsBox(recentScoresBox);
    activeAlertsBox = new StatsBox("Alerts", StatsBox.Type.INTEGER,
        "The total number of unhandled alerts in all active deployments.");
    statsBar.addStatsBox(activeAlertsBox);

    // the add deployment button
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    buttonPanel.setBackground(Color.WHITE);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(16, 0, 10, 0));
    // A second action instance, separate from the onboarding panel's, so enabling and disabling
    // this button does not affect the onboarding button.
    addDeploymentButton = new WebButton(new AddDeploymentAction(this, this));
    addDeploymentButton.setHighlighted(true);
    buttonPanel.add(addDeploymentButton);
    clearCacheButton = new WebButton(new ClearCacheAction());
    clearCacheButton.setHighlighted(false);
    clearCacheButton.setShowBorder(true);
    buttonPanel.add(clearCacheButton);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Callback on update.
   *
   * @param location
   *            the DeploymentLocation or null for unspecified
   */
  public void updateLocation(final DeploymentLocation location) {
    // make sure that the statistics are up to date for the location and time range
    MDMLogging.getInstance().getCache().clearOverviewStatistics();

    currentDeploymentLocation = location;
    // With no location there is nothing to load: the onboarding card is shown and the table is
    // emptied straight away, without starting a worker.
    if (currentDeploymentLocation == null) {
      tablePanelLayout.show(tablePanel, VIEW_ONBOARDING);
      overviewTable.setCurrentDeployments(new LinkedList<>(), 0);
    } else {

      // Both buttons and the main panel stay in a wait state until done() runs; on error done()
      // disables the buttons again.
      tablePanelLayout.show(tablePanel, VIEW_WAIT);
      addDeploymentButton.setEnabled(false);
      clearCacheButton.setEnabled(false);
      overviewMainPanel.setWaitState(true);

      MultiSwingWorker<Void, Void> updateLocationWorker = new MultiSwingWorker<Void, Void>() {

        // Set by doInBackground when deployments cannot be loaded; done() checks it to choose the
        // error path over the table values.
        private Exception exception;

        private boolean remote = true;

        private List<DeploymentInfo> deploymentInfos = new LinkedList<>();

        private double totalNumberOfScores = 0;
        // Largest daily score count over all active deployments, passed to the table to scale the
        // score series; it stays 0 if no series is available.
        private int maxScoresPerDay = 0;

        private int activeCounter = 0;

        private int alerts = 0;

        private int lastWeekScores = 0;

        private int previousWeekScores = 0;

        // Remains NaN unless the week before had scores, so the stats box gets NaN when there is
        // no base to compare with.
        private double changeScores = Double.NaN;

        // Becomes true once any active deployment's alerts are counted; done() then colours a zero
        // alert total as positive instead of neutral.
        private boolean alertsDefined = false;

        @Override
        protected Void doInBackground() {
          remote = location.isRemote();
          List<Deployment> newDeployments = new LinkedList<>();
          try {

            if (remote) {
              // turn off canceled flag on login
              RemoteRepository repository = (RemoteRepository) location.getLocation().getRepository();
              // Clears a previous cancelled-password flag on the remote repository, so loading
              // deployments can ask for the login again.
              if (repository.isPasswordInputCanceled()) {
                repository.setPasswortInputCanceled(false);
              }
            }
            newDeployments = location.getDeployments();
          } catch (RepositoryConnectionCancelledException e) {
            // Cancellation is stored without a warning log; done() tells it apart from other
            // repository failures to show a login-specific message.
            exception = e;
          } catch (RepositoryException e) {
            LogService.getRoot().log(Level.WARNING, "Cannot retrieve deployments from location " + location.getName()
                + " (" + location.getLocation() + ")", e);
            exception = e;
          }

          // get stats for the location

          OverviewStatistics overviewStatistics = null;
          try {
            // Statistics are still fetched after a failed deployment load, using the empty list. A
            // failure here is only logged, and the totals fall back below.
            overviewStatistics = OverviewAnalytics.getInstance().getOverviewStatistics(location, newDeployments, 30);  // to get the daily scoring time series
          } catch (LoggingException | SQLException e) {
            LogService.getRoot().log(Level.WARNING, "Cannot fetch statistics for location " + location.getName() + ": "
                + e.getMessage(), e);
          }
          if (overviewStatistics != null) {
            totalNumberOfScores = overviewStatistics.getTotalScores();
          } else {
            // Without statistics, a location that is not monitoring reports 0 total scores, and a
            // monitoring one reports NaN (unknown).
            if (!location.isMonitoring()) {
              // no monitoring likely means we haven't done any scoring yet
              totalNumberOfScores = 0;
            } else {
              totalNumberOfScores = Double.NaN;
            }
          }
          for (Deployment deployment : newDeployments) {
            // now get number of scores for this deployment for chart
            DateValue[] scores = null;

            boolean active = deployment.isActive();
            // Score series are only looked up for active deployments, and only when statistics
            // loaded; all others keep null.
            if (active && overviewStatistics != null) {
              scores = overviewStatistics.getDeploymentScores().get(deployment.getID());
              if (scores != null) {
                for (DateValue dv : scores) {
                  // Each daily value is cast to int before comparing, so the maximum is truncated;
                  // for example daily values 3.7 and 2 give 3.
                  maxScoresPerDay = (int) Math.max(maxScoresPerDay, dv.getValue());
                }
              }
            }
            int numberOfModels = 0;
            try {
              // A failure leaves the model count at 0 for this row rather than dropping the
              // deployment.
              numberOfModels = deployment.getNumberOfModels();
            } catch (RepositoryException e) {
              LogService.getRoot().log(Level.WARNING, "Cannot determine number of models: " + e.getMessage(), e);
            }


            int infoAlerts = 0;
            if (active && overviewStatistics != null) {
              try {
                List<Alert> alerts = deployment.loadAlerts();
                // Alert notifications are counted when loadAlerts returns null or a non-empty
                // list; an empty list leaves infoAlerts at 0 and alertsDefined unchanged.
                if (alerts == null || alerts.size() > 0) {
                  infoAlerts = deployment.getNumberOfAlertNotifications();
                  alertsDefined = true;
                }
              } catch (RepositoryException e) {
                LogService.getRoot().log(Level.WARNING, "Cannot determine number of alerts: " + e.getMessage(), e);
              }
            }

            // deployment, name, active, explainPredictions, numberOfModels, modelType, alerts, scores
            DeploymentInfo info = new DeploymentInfo(deployment, deployment.getName(), deployment.getDeploymentLocation().isRemote()
                ? active : null, deployment.isExplainPredictions(), numberOfModels, deployment.getModelTypeAsString(),
                infoAlerts, active ? scores : null);
            deploymentInfos.add(info);
            if (active) {
              activeCounter++;
              alerts += infoAlerts;
              // The index ranges assume a daily series of at least 30 entries, matching the 30
              // passed when the statistics were fetched. Each day's value is rounded before it is
              // summed.
              if (scores != null) { // filter out very new deployments without scores yet
                // the days 23-29 make up the last week, the days 16-22 the week before
                for (int d = 23; d < 30; d++) {
                  lastWeekScores += Math.round(scores[d].getValue());
                }
                for (int d = 16; d < 23; d++) {
                  previousWeekScores += Math.round(scores[d].getValue());
                }
              }
            }
          }
          // For example, 120 scores last week against 100 the week before gives (120 - 100) / 100
          // = 0.2; with 0 the week before, changeScores stays NaN.
          if (!Tools.isZero(previousWeekScores)) {
            changeScores = (lastWeekScores - previousWeekScores) / (double) previousWeekScores;
          }

          // The usage entry joins remote flag, monitoring flag, total scores, active count and
          // alerts with '|'. A NaN total is written as 0, because Java casts NaN to long as 0.
          UsageStatistics.logModelOpsAction(UsageStatistics.LOCATION_LOADED,
                  location.isRemote()
                  + "|"
                  + location.isMonitoring()
                  + "|"
                  + Long.toString((long) totalNumberOfScores)
                  + "|"
                  + Integer.toString(activeCounter)
                  + "|" + Integer.toString(alerts));
          return null;
        }

        @Override
        public void done() {
          // The buttons are re-enabled first; the error branch disables them again, so they stay
          // usable only after a successful load.
          addDeploymentButton.setEnabled(true);
          clearCacheButton.setEnabled(true);
          overviewMainPanel.setWaitState(false);
          // On failure every box shows NaN and the table is emptied, so no values from a previous
          // location remain visible.
          if (exception != null) {
            overviewTable.setCurrentDeployments(new LinkedList<>(), 0);
            totalScoresBox.setValue(Double.NaN);
            activeDeploymentsBox.setValue(Double.NaN);
            recentScoresBox.setValue(Double.NaN);
            recentScoresBox.setChangeToPrevious(Double.NaN);
            activeAlertsBox.setValue(Double.NaN);
            addDeploymentButton.setEnabled(false);
            clearCacheButton.setEnabled(false);
          } else {
            totalScoresBox.setValue(totalNumberOfScores);
            // Each count box turns neutral at zero and highlighted otherwise; alerts go negative
            // when non-zero.
            if (Tools.isZero(totalNumberOfScores)) {
              totalScoresBox.setColor(ChartTools.NEUTRAL2_COLOR);
            } else {
              totalScoresBox.setColor(ChartTools.HIGHLIGHT_COLOR);
            }
            activeDeploymentsBox.setValue(activeCounter);
            if (activeCounter == 0) {
              activeDeploymentsBox.setColor(ChartTools.NEUTRAL2_COLOR);
            } else {
              activeDeploymentsBox.setColor(ChartTools.HIGHLIGHT_COLOR);
            }
            recentScoresBox.setValue(lastWeekScores);
            if (lastWeekScores == 0) {
              recentScoresBox.setColor(ChartTools.NEUTRAL2_COLOR);
            } else {
              recentScoresBox.setColor(ChartTools.HIGHLIGHT_COLOR);
            }
            recentScoresBox.setChangeToPrevious(changeScores);
            activeAlertsBox.setValue(alerts);
            if (alerts == 0) {
              if (alertsDefined) {
                activeAlertsBox.setColor(ChartTools.POSITIVE_COLOR);
              } else {
                activeAlertsBox.setColor(ChartTools.NEUTRAL2_COLOR);
              }
            } else {
              activeAlertsBox.setColor(ChartTools.NEGATIVE_COLOR);
            }
            overviewTable.setCurrentDeployments(deploymentInfos, maxScoresPerDay);
          }
          if (exception != null) {
            // Remote locations get a login message for cancellation and a server message for other
            // failures; local ones show the exception text. Every case offers try again.
            if (remote) {
              if (exception instanceof RepositoryConnectionCancelledException) {
                errorBox.setError("Authentication cancelled", "You did not log in - click 'Try again' to attempt to connect now.");
                errorBox.showTryAgain(true);
              } else {
                errorBox.setError("Server Down?", "Cannot retrieve deployments - see log for details or contact your administrator.");
                errorBox.showTryAgain(true);
              }
            } else {
              errorBox.setError("Cannot Retrieve Deployments", "Cannot retrieve deployments: " + exception.getMessage());
              errorBox.showTryAgain(true);
            }
            tablePanelLayout.show(tablePanel, VIEW_ERROR);
          } else if (deploymentInfos.size() > 0) {
            tablePanelLayout.show(tablePanel, VIEW_TABLE);
            addDeploymentButton.setHighlighted(false);
            addDeploymentButton.setShowBorder(true);
          } else {
            tablePanelLayout.show(tablePanel, VIEW_ONBOARDING);
            addDeploymentButton.setHighlighted(true);
            addDeploymentButton.setShowBorder(false);
          }
        }
      };
      // The worker fills its own fields in doInBackground and reads them in done(), so each call
      // to updateLocation uses a fresh worker and its own results.
      updateLocationWorker.execute();
    }
  }

  /**
   * The currently selected location
   *
   */
  @Override
  public DeploymentLocation getCurrentLocation() {
    // Read by the add-deployment actions created with this panel as location provider; it is null
    // while no location is selected.
    return currentDeploymentLocation;
  }

  /**
   * Reloads the whole location, including statistics, only when the new deployment's location
   * equals the one shown. Deployments added elsewhere, or with no location selected, are ignored.
   */
  @Override
  public void deploymentAdded(Deployment newDeployment) {
    // reload if the new deployment belongs to the current location
    if (currentDeploymentLocation != null
        && currentDeploymentLocation.equals(newDeployment.getDeploymentLocation())) {
      updateLocation(currentDeploymentLocation);
    }

  }
}
