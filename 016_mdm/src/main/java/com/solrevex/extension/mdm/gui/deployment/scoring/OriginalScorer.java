/*
 * Runs the "original data" scoring process of every non-inactive model in a deployment against one
 * example set and returns the prediction result of the active model. For each model it points the
 * process's loader operators at entries in that model's folder, sets the explain-predictions
 * option, picks the ID and target branches, and, when the deployment is monitored, splices a
 * logging operator into the "Logging" subprocess. Shared global state (log verbosity and the
 * logging singleton's distribute flag) is changed around each run and put back afterwards, on
 * failure too. Only failures of active models abort the loop.
 */
package com.solrevex.extension.mdm.gui.deployment.scoring;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.operator.MDMLogging;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.operator.scoring.ExplainPredictionsIOObject;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.tools.LogService;
import com.solrevex.tools.OperatorService;

import java.util.logging.Level;

class OriginalScorer {

    /**
     * These names must match operator names inside each model's scoring process exactly; a lookup
     * that finds no operator returns null, and that loader is then left as it is.
     */
    private static final String EXPLAIN_PREDICTIONS_OPERATOR_NAME = "Explain Predictions";
    private static final String KNOWN_VALUES_OPERATOR_NAME = "Load Known Values";
    private static final String MISSING_OPERATOR_NAME = "Load Missing Value Handling";
    private static final String ENCODING_OPERATOR_NAME = "Load Encoding";
    private static final String TEXT_OPERATOR_NAME = "Load Text Model";
    private static final String FEATURE_SET_OPERATOR_NAME = "Load Feature Set";
    private static final String PREPROCESSING_MODEL_OPERATOR_NAME = "Load Preprocessing Model";
    private static final String MODEL_OPERATOR_NAME = "Load Model";
    private static final String STATISTICS_OPERATOR_NAME = "Load Statistics";
    /**
     * Entry names resolved under the model folder; each one becomes the "repository_entry" of its
     * matching loader.
     */
    private static final String KNOWN_VALUES_NAME = "Known Values";
    private static final String MISSING_NAME = "Missing Processing";
    private static final String ENCODING_NAME = "Encoding Processing";
    private static final String TEXT_NAME = "Text Processing";
    private static final String FEATURE_SET_NAME = "Optimal Feature Set";
    private static final String MODEL_NAME = "Production Model";
    private static final String PREPROCESSING_MODEL_NAME = "Preprocessing Model";
    private static final String STATISTICS_NAME = "Production Statistics";
    /**
     * All set once by the constructor and reused for every model's run; a null idColumn or
     * labelColumn selects the branch that skips that column.
     */
    private Deployment deployment;
    private ExampleSet exampleSet;
    private SelectedColumn labelColumn;
    private SelectedColumn idColumn;
    private boolean distributeDates;

    OriginalScorer(Deployment deployment, ExampleSet exampleSet, SelectedColumn labelColumn, SelectedColumn idColumn,
                   boolean distributeDates) {
        this.deployment = deployment;
        this.exampleSet = exampleSet;
        this.labelColumn = labelColumn;
        this.idColumn = idColumn;
        this.distributeDates = distributeDates;
    }

    /**
     * Returns the result of the last ACTIVE model that ran; null when no model is ACTIVE. Models
     * with other non-inactive statuses still run, but their results are dropped and their failures
     * are only logged.
     */
    ExplainPredictionsIOObject score() throws ScoringException, RepositoryException {
        ExplainPredictionsIOObject resultFromActiveModel = null;
        for (Model model : deployment.getModels()) {
            // Inactive models are skipped before any lookup, so a missing process never raises an
            // error for them.
            if (Model.Status.INACTIVE.equals(model.getStatus())) {
                continue;
            }
            com.solrevex.Process scoringProcess = model.getScoringProcess(AnalyticsProcess.ScoringType.ORIGINAL_DATA);
            // A null process is an error only for an ACTIVE model (see the else branch); other
            // statuses pass silently.
            if (scoringProcess != null) {
                try {
                    RepositoryLocation modelFolder = model.getModelFolder();
                    Operator retrieveKnownValues = scoringProcess.getOperator(KNOWN_VALUES_OPERATOR_NAME);
                    Operator retrieveMissingHandling = scoringProcess.getOperator(MISSING_OPERATOR_NAME);
                    Operator retrieveEncoding = scoringProcess.getOperator(ENCODING_OPERATOR_NAME);
                    Operator retrieveTextModel = scoringProcess.getOperator(TEXT_OPERATOR_NAME);
                    Operator retrieveFeatureSet = scoringProcess.getOperator(FEATURE_SET_OPERATOR_NAME);
                    Operator retrievePreprocessingModel = scoringProcess.getOperator(PREPROCESSING_MODEL_OPERATOR_NAME);
                    Operator retrieveModel = scoringProcess.getOperator(MODEL_OPERATOR_NAME);
                    Operator retrieveStatistics = scoringProcess.getOperator(STATISTICS_OPERATOR_NAME);
                    // For example, this loader's "repository_entry" becomes the absolute location
                    // of the entry "Known Values" inside modelFolder.
                    if (retrieveKnownValues != null) {
                        retrieveKnownValues.setParameter("repository_entry",
                                new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                        .buildFromParentLocation(modelFolder, KNOWN_VALUES_NAME).getAbsoluteLocation());
                    }
                    if (retrieveMissingHandling != null) {
                        retrieveMissingHandling.setParameter("repository_entry",
                                new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                        .buildFromParentLocation(modelFolder, MISSING_NAME).getAbsoluteLocation());
                    }
                    if (retrieveEncoding != null) {
                        retrieveEncoding.setParameter("repository_entry",
                                new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                        .buildFromParentLocation(modelFolder, ENCODING_NAME).getAbsoluteLocation());
                    }
                    if (retrieveTextModel != null) {
                        retrieveTextModel.setParameter("repository_entry",
                                new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                        .buildFromParentLocation(modelFolder, TEXT_NAME).getAbsoluteLocation());
                    }
                    if (retrieveFeatureSet != null) {
                        retrieveFeatureSet.setParameter("repository_entry",
                                new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                        .buildFromParentLocation(modelFolder, FEATURE_SET_NAME).getAbsoluteLocation());
                    }
                    if (retrievePreprocessingModel != null) {
                        retrievePreprocessingModel.setParameter("repository_entry",
                                new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                        .buildFromParentLocation(modelFolder, PREPROCESSING_MODEL_NAME).getAbsoluteLocation());
                    }
                    if (retrieveModel != null) {
                        retrieveModel.setParameter("repository_entry",
                                new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                        .buildFromParentLocation(modelFolder, MODEL_NAME).getAbsoluteLocation());
                    }
                    if (retrieveStatistics != null) {
                        // Custom models read their statistics from an entry named "Prediction
                        // Statistics" instead of STATISTICS_NAME.
                        if (model.isCustom()) {
                            retrieveStatistics.setParameter("repository_entry",
                                    new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                            .buildFromParentLocation(modelFolder, "Prediction Statistics").getAbsoluteLocation());
                        } else {
                            retrieveStatistics.setParameter("repository_entry",
                                    new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                                            .buildFromParentLocation(modelFolder, STATISTICS_NAME).getAbsoluteLocation());
                        }
                    }
                    Operator explainPredictions = scoringProcess.getOperator(EXPLAIN_PREDICTIONS_OPERATOR_NAME);
                    if (explainPredictions != null) {
                        // The parameter is the inverse of the deployment setting: when
                        // explanations are enabled this writes "false", so the operator builds
                        // explanations as well as predictions.
                        explainPredictions.setParameter("only create predictions", Boolean.toString(!model.getDeployment().isExplainPredictions()));
                    }
                    // branch "2" applies the selected column, branch "1" skips it
                    Operator defineIDSwitch = scoringProcess.getOperator("Define ID?");
                    // "Define ID?" is used without a null check; if the process lacks it, the
                    // resulting exception is handled by the Throwable catch below.
                    if (idColumn != null) {
                        defineIDSwitch.setParameter("select_which", "2");
                        Operator defineID = scoringProcess.getOperator("Define ID");
                        defineID.setParameter("attribute_name",
                                idColumn.getAttributeName());
                    }
                    else {
                        defineIDSwitch.setParameter("select_which", "1");
                    }
                    Operator defineTargetSwitch = scoringProcess.getOperator("Define Target?");
                    if (labelColumn != null) {
                        defineTargetSwitch.setParameter("select_which", "2");
                        Operator defineTarget = scoringProcess.getOperator("Define Target");
                        defineTarget.setParameter("attribute_name",
                                labelColumn.getAttributeName());
                    }
                    else {
                        defineTargetSwitch.setParameter("select_which", "1");
                    }
                    // The logging operator is added only for monitored deployment locations;
                    // otherwise the "Logging" subprocess stays unchanged.
                    if (deployment.getDeploymentLocation().isMonitoring()) {
                        try {
                            // The cast assumes "Logging" is an operator chain; if it is not, the
                            // error reaches the outer Throwable catch, not the local one.
                            OperatorChain loggingSubprocess = (OperatorChain)scoringProcess.getOperator("Logging");
                            Operator mdmLogging = OperatorService.createOperator(MDMLogging.class);
                            mdmLogging.setParameter("connection location",
                                    deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation().getAbsoluteLocation());
                            mdmLogging.setParameter("deployment id", deployment.getID());
                            mdmLogging.setParameter("model id", model.getID());
                            mdmLogging.setParameter("model state", model.getStatus().toString());
                            // Scoring time is read from the Explain Predictions operator's
                            // "execution-time" value.
                            mdmLogging.setParameter("scoring time provider", EXPLAIN_PREDICTIONS_OPERATOR_NAME);
                            mdmLogging.setParameter("scoring time value", "execution-time");
                            mdmLogging.setParameter("normalize scoring time", Boolean.toString(false));
                            loggingSubprocess.getSubprocess(0).addOperator(mdmLogging);
                            // route the logging subprocess input through the new logging operator
                            loggingSubprocess.getSubprocess(0).getInnerSources().getPortByIndex(0).disconnect();
                            loggingSubprocess.getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(mdmLogging.getInputPorts().getPortByIndex(0));
                            mdmLogging.getOutputPorts().getPortByIndex(0).connectTo(loggingSubprocess.getSubprocess(0).getInnerSinks().getPortByIndex(0));
                        }
                        catch (OperatorCreationException e) {
                            LogService.getRoot().log(Level.WARNING, "Cannot create logging operator: " + e.getMessage(), e);
                        }
                    }
                    // Sets the shared singleton's flag only for this run. It is reset to false
                    // after the run and also in the catch block, so one model's setting never
                    // carries over to the next.
                    com.solrevex.extension.mdm.logging.MDMLogging.getInstance().setDistributeScores(distributeDates);
                    scoringProcess.getLogger().setLevel(Level.OFF);
                    scoringProcess.getRootOperator().setParameter("logverbosity", LogService.LOG_VERBOSITY_NAMES[9]);
                    LogService.getGlobal().setVerbosityLevel(9);
                    // The example set is the process's only input, and the same instance is passed
                    // to every model's run.
                    IOContainer results = scoringProcess.run(new IOContainer(new IOObject[] { exampleSet }), 9);
                    LogService.getGlobal().setVerbosityLevel(2);
                    com.solrevex.extension.mdm.logging.MDMLogging.getInstance().setDistributeScores(false);
                    // The result of a non-active model is dropped here. If several models are
                    // ACTIVE, the last one overwrites the earlier ones.
                    if (Model.Status.ACTIVE.equals(model.getStatus())) {
                        resultFromActiveModel = results.get(ExplainPredictionsIOObject.class);
                    }
                }
                catch (Throwable e) {
                    LogService.getGlobal().setVerbosityLevel(2);
                    com.solrevex.extension.mdm.logging.MDMLogging.getInstance().setDistributeScores(false);
                    LogService.getRoot().log(Level.WARNING, "Cannot execute scoring: " + e.getMessage(), e);
                    // For an ACTIVE model the failure ends scoring and the cause is kept;
                    // otherwise the loop moves on to the next model.
                    if (Model.Status.ACTIVE.equals(model.getStatus())) {
                        if (e.getMessage() != null) {
                            throw new ScoringException("Cannot perform scoring: " + e.getMessage(), e);
                        }
                        throw new ScoringException("Cannot perform scoring, please see log for details.", e);
                    }
                }
            }
            else if (Model.Status.ACTIVE.equals(model.getStatus())) {
                LogService.getRoot().log(Level.WARNING, "Cannot find original data scoring process for model: " + model.getName());
                throw new ScoringException("Cannot find original data scoring process for model '" + model.getName() + "'");
            }
        }
        // Null here means no ACTIVE model was found among the deployment's models.
        return resultFromActiveModel;
    }
}
