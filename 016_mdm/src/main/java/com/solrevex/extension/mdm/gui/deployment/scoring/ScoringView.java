/*
 * Lets the user score new data with a deployment's models, view the scored rows with an optional
 * error rate, record actual outcomes and export the scores. A CardLayout inside resultsPanel
 * switches among the wait, no-active-model, empty, table and error cards. Each action opens a
 * wizard, then hands the slow work to a MultiSwingWorker. The worker's done() picks the card,
 * clears MDMLogging caches and sets blockInitialization before asking MainPanel to show the
 * deployment again. The flag makes the next setDeployment call skip its reset, so results that
 * were just shown are not wiped by that refresh.
 */
package com.solrevex.extension.mdm.gui.deployment.scoring;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.UsageStatistics;
import com.solrevex.extension.mdm.gui.MainPanel;
import com.solrevex.extension.mdm.gui.deployment.DeploymentPanel;
import com.solrevex.extension.mdm.gui.deployment.ViewComponent;
import com.solrevex.extension.mdm.gui.tools.ErrorBox;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.export.ExportDialog;
import com.solrevex.extension.modelsimulator.operator.scoring.ExplainPredictionsIOObject;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.renderer.Renderer;
import com.solrevex.gui.renderer.RendererService;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.performance.LenientRelativeError;
import com.solrevex.operator.performance.MeasuredPerformance;
import com.solrevex.operator.performance.MultiClassificationPerformance;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Views scored data.
 */
public class ScoringView extends JPanel implements ViewComponent {
    /**
     * the serial version UID.
     */
    private static final long serialVersionUID = 1087591994084404404L;

    /**
     * the CardLayout card ID for overlay "please wait".
     */
    private static final String VIEW_WAIT = "wait";

    /**
     * the CardLayout card ID for overlay "no active model".
     */
    private static final String VIEW_NO_ACTIVE = "no_active";

    /**
     * the CardLayout card ID for overlay "no scored data".
     */
    private static final String VIEW_EMPTY = "empty";

    /**
     * the CardLayout card ID for overlay "scored data".
     */
    private static final String VIEW_TABLE = "table";

    /**
     * the CardLayout card ID for overlay "error message".
     */
    private static final String VIEW_ERROR = "error";

    /**
     * the associated {@link Deployment}
     */
    private Deployment deployment;

    /**
     * the current predictions object
     */
    private ExplainPredictionsIOObject currentPredictions;

    /**
     * the CardLayout instance used to determine which cards are shown. Cards are "no_active" which informs the user
     * that no active model is available, "empty" which shows that no data has been scored yet, "table" which shows the
     * {@link #contentPanel}, and "error" which shows the {@link #errorBox}.
     */
    private CardLayout resultsLayout;

    /**
     * the panel that hosts the cards of the CardLayout stored in {@link #resultsLayout}.
     */
    private JPanel resultsPanel;

    /**
     * Action Button for scoring data.
     */
    private WebButton scoreDataButton;

    /**
     * Action Button for defining actual values.
     */
    private WebButton defineActualsButton;

    /**
     * the button allowing to export scored data
     */
    private WebButton exportButton;

    /**
     * the information about scoring error.
     */
    private JLabel scoringError;

    /**
     * the panel showing the data.
     */
    private JPanel contentPanel;

    /**
     * the {@link ErrorBox} used to communicate exceptions.
     */
    private ErrorBox errorBox;

    /**
     * Action for scoring data.
     */
    private class ScoreDataAction extends AbstractAction {

        private static final long serialVersionUID = 2693601189198348513L;

        /**
         * Gives the button its "Score Data" label and tooltip; the same action object backs the
         * scoreDataButton created in initGUI.
         */
        ScoreDataAction() {
            super("Score Data");
            putValue(Action.SHORT_DESCRIPTION, "Applies the currently active model on a new data set.");
        }

        /**
         * Does nothing until setDeployment has supplied a deployment. Otherwise it opens the
         * scoring wizard, takes the scorer from it once setVisible returns, and runs scoring in a
         * background worker whose done() later fills the table card or the error card.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (ScoringView.this.deployment == null) {
                return;
            }

            ScoringWizard scoringWizard = new ScoringWizard(PluginInitModelSimulator.getMainApplicationFrame(),
                    ScoringView.this.deployment);
            scoringWizard.setVisible(true);
            OriginalScorer originalScorer = scoringWizard.getScorer();
            // A null scorer means there is nothing to score, so the empty card is shown and no
            // worker is started.
            if (originalScorer == null) {
                ScoringView.this.resultsLayout.show(ScoringView.this.resultsPanel, VIEW_EMPTY);
                return;
            }

            // Old results are dropped before the worker starts, so hasScores returns false and
            // stale scores cannot be exported while the new run is pending.
            ScoringView.this.contentPanel.removeAll();
            ScoringView.this.currentPredictions = null;
            MainPanel.getSingleton().showLoading("Scoring your data now, please wait...");
            MultiSwingWorker<Void, Void> scoringWorker = new MultiSwingWorker<Void, Void>() {

                // These worker fields are written in doInBackground and read in done(). errorRate
                // starts at NaN so that done() adds no error line when no rate was computed.
                private ExplainPredictionsIOObject explainPredictionsIOObject;
                private double errorRate = Double.NaN;
                private Throwable exception;

                @Override
                protected Void doInBackground() {
                    // execute scoring
                    try {
                        // Any Throwable from scoring, reading the data or logging usage lands in
                        // the outer catch and is kept for done(). A failing error-rate calculation
                        // alone only logs a warning and leaves errorRate at NaN, so the scored
                        // data is still shown.
                        explainPredictionsIOObject = originalScorer.score();
                        ExampleSet scoredData = explainPredictionsIOObject.getData();
                        Attribute label = scoredData.getAttributes().getLabel();
                        Attribute predictedLabel = scoredData.getAttributes().getPredictedLabel();
                        // A rate is computed only when the data has both a label and a predicted
                        // label. A nominal label uses MultiClassificationPerformance(1) and a
                        // numerical label uses LenientRelativeError; a label of any other kind
                        // leaves the rate at NaN.
                        if (label != null && predictedLabel != null) {
                            try {
                                if (label.isNominal()) {
                                    errorRate = calculateError(scoredData, label, new MultiClassificationPerformance(1));
                                } else if (label.isNumerical()) {
                                    errorRate = calculateError(scoredData, label, new LenientRelativeError());
                                }
                            } catch (OperatorException e) {
                                LogService.getRoot().log(Level.WARNING,
                                        "Cannot calculate error for scored data: " + e.getMessage(), e);
                            }
                        }

                        // Builds a pipe-separated list of the classes of every model whose status
                        // is not INACTIVE. For example, models of classes A (active), B (inactive)
                        // and C (active) give "A|C", and with 250 scored rows the usage entry is
                        // "250;A|C".
                        boolean first = true;
                        StringBuilder modelTypes = new StringBuilder();
                        for (Model model : deployment.getModels()) {
                            if (Model.Status.INACTIVE.equals(model.getStatus())) {
                                continue;
                            }
                            if (first) {
                                first = false;
                            } else {
                                modelTypes.append("|");
                            }
                            modelTypes.append(model.getModelClass());
                        }
                        UsageStatistics.logModelOpsAction(UsageStatistics.SCORING_BULK,
                                scoredData.size() + ";" + modelTypes.toString());
                    } catch (Throwable e) {
                        LogService.getRoot().log(Level.WARNING, "Error during scoring: " + e.getMessage(), e);
                        this.exception = e;
                    }
                    return null;
                }

                // Counts only examples whose label value is not NaN, then returns the performance
                // average. For example, 10 scored rows of which 4 have no label feed 6 examples
                // into the measure.
                private double calculateError(ExampleSet scoredData, Attribute label, MeasuredPerformance performance)
                        throws OperatorException {
                    // Counting has to be started on the data set before any example is counted.
                    performance.startCounting(scoredData, false);
                    for (Example example : scoredData) {
                        double labelValue = example.getValue(label);
                        if (Double.isNaN(labelValue)) {
                            continue;
                        }
                        // only consider examples with labels
                        performance.countExample(example);
                    }
                    return performance.getAverage();
                }

                // Applies the worker's outcome to the view. A stored exception wins over any
                // partial result, and the message falls back to generic text when the exception
                // has no message.
                @Override
                public void done() {
                    if (exception != null) {
                        // there was an error
                        if (exception.getMessage() == null) {
                            errorBox.setError("Scoring Failed",
                                    "Unable to perform scoring. Please try again or see log for details.");
                        } else {
                            errorBox.setError("Scoring Failed",
                                    "Unable to perform scoring: " + exception.getMessage());
                        }
                        resultsLayout.show(resultsPanel, VIEW_ERROR);
                    } else {
                        if (explainPredictionsIOObject != null) {
                            // show the table view
                            Renderer renderer = RendererService.createRenderer(explainPredictionsIOObject,
                                    "model_explanations");
                            // The component comes from the renderer registered under
                            // "model_explanations" and fills the centre of contentPanel.
                            // currentPredictions is set only here, and together with the added
                            // component this makes hasScores true.
                            Component component = renderer.getVisualizationComponent(explainPredictionsIOObject, null);
                            contentPanel.add(component, BorderLayout.CENTER);
                            currentPredictions = explainPredictionsIOObject;
                        }
                        // add error rate if it is available
                        if (!Double.isNaN(this.errorRate)) {
                            // The reused label shows the rate above the table. Tools.formatPercent
                            // turns the fraction into a percentage, e.g. 0.125 into a percent
                            // string.
                            scoringError.setText("Error Rate: " + Tools.formatPercent(this.errorRate));
                            contentPanel.add(scoringError, BorderLayout.NORTH);
                        }

                        // The table card is shown even when no rate was computed; in that case
                        // contentPanel holds only the rendered predictions.
                        resultsLayout.show(resultsPanel, VIEW_TABLE);

                        // update caches
                        MDMLogging.getInstance().getCache().removeDeploymentStatistics(deployment);
                        // New scores make the cached statistics outdated. The entries for this
                        // deployment are removed, and the overview and drift caches are cleared as
                        // a whole. After this step the buttons are refreshed with an active model
                        // assumed, and the blocking flag is set before the refresh.
                        MDMLogging.getInstance().getCache().removePerformanceStatistics(deployment);
                        MDMLogging.getInstance().getCache().clearOverviewStatistics();
                        MDMLogging.getInstance().getCache().clearDriftStatistics();

                        // update buttons
                        checkButtonStates(true);
                    }

                    // hack to restore blocking
                    blockInitialization = true;

                    // refresh view
                    MainPanel.getSingleton().showDeployment(deployment, DeploymentPanel.Views.SCORING);
                }
            };
            scoringWorker.execute();
        }
    }

    /**
     * Records actual outcomes for earlier predictions so that error rates can be computed. It
     * opens the wizard, stores the resulting definition in a background worker, and then either
     * reports success in a dialog or shows the error card.
     */
    private class DefineActualsAction extends AbstractAction {

        private static final long serialVersionUID = 2693601189198348513L;

        DefineActualsAction() {
            super("Define Actuals");
            putValue(Action.SHORT_DESCRIPTION,
                    "Allows to define the actual outcomes of your events in order to calculate error rates.");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            DefineActualsWizard defineActualsWizard = new DefineActualsWizard(PluginInitModelSimulator.getMainApplicationFrame(),
                    deployment);
            defineActualsWizard.setVisible(true);
            ActualsDefinition actualsDefinition = defineActualsWizard.getActualsDefinition();
            // A null definition means nothing is stored: no loading message, no worker and no
            // refresh.
            if (actualsDefinition != null) {
                MainPanel.getSingleton().showLoading("Storing actual outcomes, please wait...");
                MultiSwingWorker<Void, Void> defineActualsWorker = new MultiSwingWorker<Void, Void>() {

                    private Throwable exception;

                    @Override
                    protected Void doInBackground() {
                        try {
                            // Any Throwable from storing is logged and kept for done(), so the
                            // failure shows in the error box instead of escaping the worker.
                            actualsDefinition.defineActuals();
                        } catch (Throwable e) {
                            LogService.getRoot().log(Level.WARNING, "Cannot define actual values: " + e.getMessage(), e);
                            this.exception = e;
                        }
                        return null;
                    }

                    @Override
                    public void done() {
                        // The error path replaces whatever card was shown with the error card. The
                        // blocking flag is set in both paths before the deployment is shown again.
                        if (this.exception != null) {
                            // there was an error
                            if (this.exception.getMessage() == null) {
                                errorBox.setError("Actual Definition Failed",
                                        "Unable to define actual values. Please try again or see log for details.");
                            } else {
                                errorBox.setError("Actual Definition Failed",
                                        "Unable to define actual values: " + this.exception.getMessage());
                            }
                            resultsLayout.show(resultsPanel, VIEW_ERROR);
                        } else {
                            // Only deployment, performance and overview statistics are discarded
                            // here; the drift cache is left as is, unlike after scoring.
                            MDMLogging.getInstance().getCache().removeDeploymentStatistics(deployment);
                            MDMLogging.getInstance().getCache().removePerformanceStatistics(deployment);
                            MDMLogging.getInstance().getCache().clearOverviewStatistics();
                            // On success the current card is left unchanged and only a
                            // confirmation dialog is shown.
                            JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
                                    "Actual values successfully stored.", "Successful Storing",
                                    JOptionPane.INFORMATION_MESSAGE);
                        }

                        // hack to restore blocking
                        blockInitialization = true;

                        // refresh view
                        MainPanel.getSingleton().showDeployment(deployment, DeploymentPanel.Views.SCORING);
                    }
                };
                defineActualsWorker.execute();

            }
        }
    }

    /**
     * Exports the scores into file or repository
     */
    private class ExportScoresAction extends AbstractAction {
        private static final long serialVersionUID = 2693601189198348513L;

        /**
         * Label and tooltip for the export button placed in the south panel.
         */
        ExportScoresAction() {
            super("Export");
            putValue(Action.SHORT_DESCRIPTION, "Allows to export the scores to your repositories or into other formats.");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Exports only when scores exist. exportScores checks again, so direct calls to it are
            // guarded as well.
            if (hasScores()) {
                exportScores();
            }
        }
    }

    /**
     * prevents initialization during setDeployment call
     */
    private boolean blockInitialization = false;

    /**
     * Creates a new scoring view component
     */
    public ScoringView() {
        // The whole UI is built here, before any deployment is known; deployment stays null until
        // setDeployment, so scoring returns early until then.
        initGUI();
    }

    /**
     * initializes the GUI
     */
    private void initGUI() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        // The empty border leaves 16 pixels left and right and 10 at the bottom around the view.
        setBorder(BorderFactory.createEmptyBorder(0, 16, 10, 16));

        // prepare scoring error label
        scoringError = new JLabel();
        // The error label is created once and reused across runs; done() adds it to contentPanel
        // only when an error rate exists.
        scoringError.setFont(scoringError.getFont().deriveFont(Font.BOLD, 20.0f));
        scoringError.setForeground(ChartTools.NEUTRAL3_COLOR);
        scoringError.setBorder(BorderFactory.createEmptyBorder(20, 9, 0, 0));

        // north panel with score button
        JPanel northButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        northButtonPanel.setBackground(Color.WHITE);
        add(northButtonPanel, BorderLayout.NORTH);

        // score data button
        scoreDataButton = new WebButton(new ScoreDataAction());
        // Scoring is the highlighted main action. The same button is also handed to NoScoresPanel
        // below.
        scoreDataButton.setHighlighted(true);
        northButtonPanel.add(scoreDataButton);

        // define actuals button
        defineActualsButton = new WebButton(new DefineActualsAction());
        defineActualsButton.setHighlighted(false);
        defineActualsButton.setShowBorder(true);
        northButtonPanel.add(defineActualsButton);

        // Each card is registered under one of the ID constants, and every show() call in this
        // class uses those names.
        resultsLayout = new CardLayout();
        resultsPanel = new JPanel(resultsLayout);
        resultsPanel.setBackground(Color.WHITE);

        // create panel for no active model
        JPanel noActivePanel = new JPanel(new GridBagLayout());
        noActivePanel.setBackground(Color.WHITE);
        JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        centerPanel.setBackground(Color.WHITE);
        centerPanel.add(new JLabel("No active model in this deployment - please select one in the 'Models' tab."));
        noActivePanel.add(centerPanel);
        resultsPanel.add(noActivePanel, VIEW_NO_ACTIVE);

        // create panel for please wait
        JPanel waitPanel = new JPanel(new GridBagLayout());
        waitPanel.setBackground(Color.WHITE);
        waitPanel.add(new JLabel("Please wait..."));
        resultsPanel.add(waitPanel, VIEW_WAIT);

        // create content for no scores info
        NoScoresPanel noScoresPanel = new NoScoresPanel(scoreDataButton);
        resultsPanel.add(noScoresPanel, VIEW_EMPTY);

        // create panel for content
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBackground(Color.WHITE);
        resultsPanel.add(contentPanel, VIEW_TABLE);

        // create panel for error
        JPanel errorPanel = new JPanel(new GridBagLayout());
        errorPanel.setBackground(Color.WHITE);
        errorBox = new ErrorBox(Color.WHITE);
        errorPanel.add(errorBox);
        resultsPanel.add(errorPanel, VIEW_ERROR);

        // add the results panel
        add(resultsPanel, BorderLayout.CENTER);

        // create south panel and export button
        JPanel southButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        southButtonPanel.setBackground(Color.WHITE);
        add(southButtonPanel, BorderLayout.SOUTH);

        // create export button
        exportButton = new WebButton(new ExportScoresAction());
        exportButton.setHighlighted(false);
        exportButton.setShowBorder(true);
        exportButton.setEnabled(false);
        southButtonPanel.add(exportButton);

        // by default, show the empty view
        resultsLayout.show(resultsPanel, VIEW_EMPTY);
    }

    /**
     * When not blocked, resets the view for the given deployment: it drops old results, shows the
     * wait card, hides the active switch and shows Define Actuals only for monitoring locations. A
     * worker then checks for an active model. When blocked, nothing changes except that the flag
     * is cleared, so exactly one call is skipped per blocking.
     */
    @Override
    public void setDeployment(Deployment deployment) {
        if (!blockInitialization) {
            this.contentPanel.removeAll();
            this.deployment = deployment;
            this.currentPredictions = null;
            this.resultsLayout.show(resultsPanel, VIEW_WAIT);
            DeploymentPanel.getSingleton().hideActiveSwitch();
            // The define-actuals button is visible only when the deployment's location reports
            // monitoring.
            this.defineActualsButton.setVisible(deployment.getDeploymentLocation().isMonitoring());

            MultiSwingWorker<Void, Void> updateScoringWorker = new MultiSwingWorker<Void, Void>() {

                private Throwable exception;
                private boolean activeModelExisting = false;

                @Override
                protected Void doInBackground() {
                    try {
                        // determine whether there is an active model
                        Model activeModel = deployment.getActiveModel();
                        this.activeModelExisting = activeModel != null;
                    } catch (Throwable e) {
                        this.exception = e;
                    }

                    return null;
                }

                @Override
                public void done() {
                    // On failure activeModelExisting is still false, so the later
                    // checkButtonStates call disables scoring as well.
                    if (this.exception != null) {
                        resultsLayout.show(resultsPanel, VIEW_ERROR);

                        if (this.exception.getMessage() == null) {
                            errorBox.setError("Active Model Unavailable",
                                    "Unable to fetch the active model. Please try again or see log for details.");
                        } else {
                            errorBox.setError("Active Model Unavailable",
                                    "Unable to fetch the active model: " + this.exception.getMessage());
                        }
                    } else {
                        // Without an active model the no-active card is shown; otherwise the empty
                        // card is shown, because the results were cleared before the worker
                        // started.
                        if (!this.activeModelExisting) {
                            resultsLayout.show(resultsPanel, VIEW_NO_ACTIVE);
                        } else {
                            resultsLayout.show(resultsPanel, VIEW_EMPTY);
                        }
                    }

                    // update buttons
                    checkButtonStates(this.activeModelExisting);

                    // update active state
                    DeploymentPanel.getSingleton().checkActivationState();

                }
            };
            updateScoringWorker.execute();
        }
        // The flag is cleared in both branches, so a blocking set by a worker's done() lasts for
        // one setDeployment call only.
        blockInitialization = false;
    }

    /**
     * Returns true when the caller may go on without asking the user. That is the case while
     * blocked or when there are no scores; otherwise a confirmation dialog is shown with this
     * view, and the result is false only if the user cancelled it.
     */
    public boolean checkForExport() {

        // if not initialized, there is nothing to save
        // if scored data is empty, there is nothing to save
        if (blockInitialization || !this.hasScores()) {
            return true;
        }

        // ask the user
        ScoringChangeConfirmation confirmationDialog = new ScoringChangeConfirmation(
                PluginInitModelSimulator.getMainApplicationFrame(), this);
        confirmationDialog.setVisible(true);
        return !confirmationDialog.wasCancelled();
    }

    /**
     * Allows to export the currently shown scores.
     */
    void exportScores() {
        // hasScores guarantees that currentPredictions is non-null before getData is called.
        if (this.hasScores()) {
            // export the scores
            ExampleSet data = this.currentPredictions.getData();
            // Passes the scored example set to the export dialog under the name "Scores".
            ExportDialog exportDialog = new ExportDialog(PluginInitModelSimulator.getMainApplicationFrame(), data,
                    "Scores", null, true);
            exportDialog.setVisible(true);
            // Buttons are refreshed after the dialog closes. The scores are still present, so
            // export stays enabled.
            checkButtonStates(true);
        }
    }

    /**
     * Checks whether the panel has scores which can be exported.
     *
     * @return {@code true} if these are scores, {@code false} if not
     */
    private boolean hasScores() {
        // Both conditions are needed: contentPanel can be non-empty while currentPredictions is
        // null, and currentPredictions alone does not prove that the table was added.
        return contentPanel.getComponentCount() > 0 && currentPredictions != null;
    }

    @Override
    public Component getComponent() {
        // The panel itself is the component that the deployment view embeds.
        return this;
    }

    @Override
    public void cleanUp() {
        //there is nothing to clean up here
    }

    /**
     * enables/disables buttons
     */
    private void checkButtonStates(boolean activeModelExisting) {
        // Define Actuals is always enabled here; only its visibility depends on the deployment.
        // Scoring follows activeModelExisting and export follows hasScores.
        this.scoreDataButton.setEnabled(true);
        this.defineActualsButton.setEnabled(true);

        this.scoreDataButton.setEnabled(activeModelExisting);
        this.exportButton.setEnabled(this.hasScores());
    }
}
