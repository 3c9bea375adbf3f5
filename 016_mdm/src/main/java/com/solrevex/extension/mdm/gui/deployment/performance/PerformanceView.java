/*
 * Shows the performance dashboard for a deployment. Outer cards switch between waiting, error,
 * empty and content views, and the content card holds a classification or a regression dashboard
 * in an inner card layout. Each setDeployment call shows the wait card and runs a background
 * worker. The worker loads a cost matrix when needed, fetches statistics for the current
 * timeframe, works out the active model's label and passes the data to the matching dashboard. Its
 * done method then picks the card and redraws the charts. The timeframe combo and the cost-matrix
 * action both reload by calling setDeployment again with the same deployment. The chosen timeframe
 * is kept in the DeploymentPanel singleton, not in this class.
 */
package com.solrevex.extension.mdm.gui.deployment.performance;

import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.deployment.DeploymentPanel;
import com.solrevex.extension.mdm.gui.deployment.ViewComponent;
import com.solrevex.extension.mdm.gui.tools.ErrorBox;
import com.solrevex.extension.mdm.logging.PerformanceAnalytics;
import com.solrevex.extension.mdm.logging.PerformanceStatistics;
import com.solrevex.extension.mdm.tools.Timeframes;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.extension.modelsimulator.ui.CostMatrixDialog;
import com.solrevex.extension.modelsimulator.ui.GeneralLoadingPanel;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is the UI component displaying the performance over time charts with different metrics.
 *
 */
public class PerformanceView extends JPanel implements ViewComponent, ItemListener {

    private static final long serialVersionUID = 1087591994084404404L;

    // View components
    private static final String VIEW_WAIT = "wait";
    /**
     * Card names used with contentLayout and typeLayout; each must match the name a panel was
     * added under.
     */
    private static final String VIEW_CONTENT = "content";
    private static final String VIEW_ERROR = "error";
    private static final String VIEW_EMPTY = "empty";
    private static final String VIEW_TYPE_CLASSIFICATION = "classification";
    private static final String VIEW_TYPE_REGRESSION = "regression";

    private CardLayout contentLayout;
    private JPanel contentPanel;
    private JPanel typePanel;
    private CardLayout typeLayout;
    private ClassificationDashboard classificationDashboard;
    private RegressionDashboard regressionDashboard;

    private JLabel activeModelLabel;
    private WebButton costMatrixButton;

    // switch whether to show last 24h, or last x days
    private JComboBox<Timeframes> timeframes;

    // box describing an error while fetching data - if available
    private ErrorBox errorBox;

    // the current deployment
    private Deployment deployment;
    /**
     * Cost matrix kept between reloads of the same deployment, so edits from the dialog survive a
     * timeframe change. It is cleared when the deployment changes or is null.
     */
    private CostMatrix costMatrix;

    /**
     * Constructor
     */
    public PerformanceView() {
        initGUI();
    }

    // Inits the GUI
    private void initGUI() {
        this.setLayout(new BorderLayout());
        this.setBackground(Color.WHITE);

        // main view panel using card layout to switch between different modes.
        contentLayout = new CardLayout();
        contentPanel = new JPanel(contentLayout);
        contentPanel.setBackground(Color.WHITE);
        // The card panel fills the whole view; every state is a card inside it.
        this.add(contentPanel, BorderLayout.CENTER);

        // waiting panel
        GeneralLoadingPanel waitPanel = new GeneralLoadingPanel();
        waitPanel.setTitle("Please wait...");
        contentPanel.add(waitPanel, VIEW_WAIT);

        // error panel
        JPanel errorPanel = new JPanel(new GridBagLayout());
        errorPanel.setBackground(Color.WHITE);
        errorBox = new ErrorBox(Color.WHITE);
        errorPanel.add(errorBox);
        contentPanel.add(errorPanel, VIEW_ERROR);

        // actual content
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBackground(Color.WHITE);
        contentPanel.add(mainPanel, VIEW_CONTENT);

        JPanel emptyPanel = new JPanel(new GridBagLayout());
        emptyPanel.setBackground(Color.WHITE);
        emptyPanel.add(new JLabel("No data available for performance dashboard.  Please make sure that monitoring is enabled or check the log for any errors."));
        contentPanel.add(emptyPanel, VIEW_EMPTY);

        // show content panel by default
        contentLayout.show(contentPanel, VIEW_CONTENT);

        // Add labels etc
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 0, 0);
        c.gridy = 0;
        // active model
        activeModelLabel = new JLabel("");
        activeModelLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
        activeModelLabel.setFont(activeModelLabel.getFont().deriveFont(Font.BOLD, 18.0f));
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        mainPanel.add(activeModelLabel, c);

        // handles the spacer between the label and the cost matrix button
        c.gridx = 1;
        c.weightx = 1.0;
        // The glue takes all spare width, which pushes the button and combo to the right and
        // leaves the label on the left.
        mainPanel.add(Box.createHorizontalGlue(), c);

        // cost Matrix Button
        class DefineCostMatrix extends AbstractAction {
            private static final long serialVersionUID = 1565567526452639427L;

            DefineCostMatrix() {
                super("Define Cost Matrix...");
                this.putValue("ShortDescription", "Opens a dialog which allows to define and change cost matrices.");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The action does nothing while no matrix exists, which is also when the button is
                // hidden.
                if (costMatrix != null) {
                    UsageStatistics.logModelOpsAction(UsageStatistics.COST_MATRIX_OPEN);
                    CostMatrixDialog dialog = new CostMatrixDialog(PluginInitModelSimulator.getMainApplicationFrame(), costMatrix);
                    dialog.setVisible(true);
                    // The dialog's matrix replaces the field, and reloading the same deployment
                    // keeps it because the name check does not clear it.
                    costMatrix = dialog.getCostMatrix();
                    setDeployment(deployment);
                }
            }
        }
        // add the button
        costMatrixButton = new WebButton(new DefineCostMatrix());
        costMatrixButton.setHighlighted(false);
        costMatrixButton.setShowBorder(false);
        c.gridx = 2;
        c.weightx = 0.0;
        mainPanel.add(costMatrixButton, c);

        // handles the spacer between the cost matrix button and the timeframe dropdown
        c.gridx = 3;
        c.weightx = 0.0;
        // Fixed 16-pixel gap between the button and the timeframe combo.
        mainPanel.add(Box.createHorizontalStrut(16), c);

        // Minimum and preferred sizes are both fixed at 200 by 45 so the layout cannot shrink the
        // combo.
        timeframes = new JComboBox<Timeframes>(Timeframes.values()) {
            private static final long serialVersionUID = 5275616621051761202L;

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(200, 45);
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(200, 45);
            }
        };
        // Selected before the listener is added, so the initial value does not trigger a reload.
        timeframes.setSelectedItem(Timeframes.LAST_MONTH);
        timeframes.addItemListener(this);
        c.gridx = 4;
        c.weightx = 0.0;
        mainPanel.add(timeframes, c);

        typeLayout = new CardLayout();
        typePanel = new JPanel(typeLayout);
        typePanel.setBackground(Color.WHITE);
        classificationDashboard = new ClassificationDashboard();
        typePanel.add(classificationDashboard, VIEW_TYPE_CLASSIFICATION);
        regressionDashboard = new RegressionDashboard();
        typePanel.add(regressionDashboard, VIEW_TYPE_REGRESSION);

        // show classification for now - will be replaced by actual data request later
        typeLayout.show(typePanel, VIEW_TYPE_CLASSIFICATION);

        // Second row: the dashboard cards span every column and take all extra space.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(typePanel, c);
    }

    @Override
    public void setDeployment(Deployment deployment) {
        // The wait card stays until the worker's done method picks the final card.
        contentLayout.show(contentPanel, VIEW_WAIT);
        DeploymentPanel.getSingleton().hideActiveSwitch();

        // The matrix is reset unless both the old and new deployment exist and have the same name;
        // switching from "A" to "B", or to or from null, clears it.
        if (deployment != null) {
            if (this.deployment != null) {
                if (!this.deployment.getName().equals(deployment.getName())) {
                    this.costMatrix = null;
                }
            } else {
                this.costMatrix = null;
            }
        } else {
            this.costMatrix = null;
        }
        this.deployment = deployment;

        // The worker fields carry results from doInBackground to done. Exceptions are caught and
        // stored, not thrown, so done can show the error card.
        MultiSwingWorker<Void, Void> updateStatsWorker = new MultiSwingWorker<Void, Void>() {

            // interim results
            private Timeframes timeframe;
            private PerformanceStatistics performanceStatistics;
            private String activeModelName;
            private Throwable exception;

            @Override
            protected Void doInBackground() {

                try {
                    if (deployment != null) {

                        // Let's first ensure we have a cost matrix for a classification use case
                        if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
                            // Only an unset matrix is loaded. The model's saved matrix is used
                            // first, and a fresh one built from the class names is the fallback.
                            if (costMatrix == null) {
                                Model activeModel = deployment.getActiveModel();
                                if (activeModel != null) {
                                    costMatrix = activeModel.loadCostMatrix();
                                    if (costMatrix == null) {
                                        SortedSet<String> classNames = deployment.getClassNames();
                                        if (classNames != null) {
                                            costMatrix = new CostMatrix(new ArrayList<>(deployment.getClassNames()));
                                        }
                                    }
                                }
                            }
                        }

                        // fetch actual data for this time frame
                        timeframe = DeploymentPanel.getSingleton().getCurrentTimeframe();
                        // The timeframe is read from the shared DeploymentPanel state, and its day
                        // count bounds the statistics query.
                        performanceStatistics = PerformanceAnalytics.getInstance().getPerformanceStatistics(deployment, timeframe.getNumberOfDays());

                        // find human readable name for the active model
                        Model activeModel = deployment.getActiveModel();
                        if (activeModel != null) {
                            // Same duplicate-name rule as the error chart: if any two models share
                            // a name, the active model's label gets its creation time appended.
                            boolean useDateForName = false;
                            Set<String> modelNames = new HashSet<>();
                            for (Model model : deployment.getModels()) {
                                String modelName = model.getName();
                                if (modelNames.contains(modelName)) {
                                    useDateForName = true;
                                    break;
                                }
                                modelNames.add(modelName);
                            }
                            if (useDateForName) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                activeModelName = activeModel.getName() + " (" + dateFormat.format(activeModel.getCreationDate()) + ")";
                            } else {
                                activeModelName = activeModel.getName();
                            }
                        } else {
                            activeModelName = null;
                        }
                    }

                    // Dashboards get their data here in the background; drawing waits for done.
                    if (deployment != null && performanceStatistics != null) {
                        if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
                            classificationDashboard.updatePerformanceStatisticsData(deployment, performanceStatistics, timeframe, costMatrix);
                        } else {
                            // Any model type other than classification goes to the regression
                            // dashboard, which takes no cost matrix.
                            regressionDashboard.updatePerformanceStatisticsData(deployment, performanceStatistics, timeframe);
                        }
                    }

                } catch (Throwable e) {
                    LogService.getRoot().log(Level.WARNING, "Problem while fetching performance dashboard: " + e.getMessage(), e);
                    // Any Throwable is stored so done shows the error card; results set before the
                    // failure are ignored.
                    exception = e;
                }

                return null;
            }

            @Override
            public void done() {

                // Priority: a stored exception shows the error card, missing data shows the empty
                // card, and otherwise the content card is shown.
                if (exception != null) {
                    contentLayout.show(contentPanel, VIEW_ERROR);

                    if (exception.getMessage() == null) {
                        // The generic text covers exceptions without a message.
                        errorBox.setError("Performances Unavailable", "Unable to fetch performance data. Please try again or see log for details.");
                    } else {
                        errorBox.setError("Performances Unavailable", "Unable to fetch performance data: " + exception.getMessage());
                    }
                } else {
                    // The button shows only when a cost matrix is set, so it is hidden for
                    // regression deployments unless a matrix is still held from before.
                    costMatrixButton.setVisible(costMatrix != null);

                    // The listener is detached while the combo is synced, so the programmatic
                    // change does not call setDeployment again and loop.
                    timeframes.removeItemListener(PerformanceView.this);
                    timeframes.setSelectedItem(DeploymentPanel.getSingleton().getCurrentTimeframe());
                    timeframes.addItemListener(PerformanceView.this);

                    // The card matching the deployment's model type is shown before its charts are
                    // redrawn.
                    if (deployment != null && performanceStatistics != null) {
                        contentLayout.show(contentPanel, VIEW_CONTENT);

                        if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
                            typeLayout.show(typePanel, VIEW_TYPE_CLASSIFICATION);
                            classificationDashboard.redrawPerformanceCharts();
                        } else {
                            typeLayout.show(typePanel, VIEW_TYPE_REGRESSION);
                            regressionDashboard.redrawPerformanceCharts();
                        }
                    } else {
                        contentLayout.show(contentPanel, VIEW_EMPTY);
                    }

                    // Without an active model the label is cleared.
                    if (activeModelName == null) {
                        activeModelLabel.setText("");
                    } else {
                        activeModelLabel.setText("Active Model: " + activeModelName);
                    }
                }

                // update auto-activation switch
                DeploymentPanel.getSingleton().checkActivationState();
            }
        };
        // Nothing changes beyond the wait card until the worker finishes.
        updateStatsWorker.execute();
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void cleanUp() {
        // The null checks guard a call made before initGUI has built the dashboards.
        if (classificationDashboard != null) {
            classificationDashboard.cleanUp();
        }
        if (regressionDashboard != null) {
            regressionDashboard.cleanUp();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Selecting a new item also fires a DESELECTED event for the old item; only the SELECTED
        // event reloads.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // The shared timeframe is stored first, because the worker reads it from
            // DeploymentPanel and not from the combo.
            DeploymentPanel.getSingleton().setCurrentTimeframe((Timeframes) timeframes.getSelectedItem());
            setDeployment(deployment);
        }
    }

}
