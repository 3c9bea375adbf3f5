/*
 * Builds and configures one Model Wizard analytics run: prepareRun picks a bundled process XML
 * resource by process type and model type, parses it into a Process, tags it as
 * automodel-generated, and then writes the settings of the shared ModelWizardProcessModel into
 * named operators of that process. Most settings reach the process in two steps: a switch
 * operator's select_which parameter picks a branch, then the operators inside that branch get
 * their parameters. Setup failures reach listeners through processError; run start, error and end
 * reach them through the notify methods. getScoringProcesses builds separate scoring processes
 * that reuse the same preprocessing settings.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.Process;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.AccuracyComplexityBalance;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.DiscretizationType;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.FunctionComplexityLevel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.UnsupervisedSimplicityBalance;
import com.solrevex.extension.modelsimulator.modelwizard.TaskPanel;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter.ProcessOriginState;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.Operator;
import com.solrevex.parameter.ParameterTypeEnumeration;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;
import com.solrevex.tools.XMLException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * This class represents a single analytics process executable via Model Wizard.
 */
public class AnalyticsProcess implements Serializable {

    private static final long serialVersionUID = 5136345935367818026L;

    /**
     * Processes.
     */
    public enum ProcessType {
        /**
         * Kind of analysis. prepareRun switches on it twice: first to choose the XML resource and
         * result handler, then to choose which parameter setters run on the parsed process.
         */
        DATA, CORRELATIONS, WEIGHTS_NUMERICAL, WEIGHTS_NOMINAL, TEXTS, CLASSIFICATION, REGRESSION, CLUSTERING, OUTLIERS
    }

    /**
     * Resource names below are relative to this prefix and are resolved through Tools.getResource
     * with this class's class loader.
     */
    private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/processes/";
    private static final String RESOURCE_DATA = "data/data.xml";
    private static final String RESOURCE_CORRELATIONS = "data/correlations.xml";
    private static final String RESOURCE_WEIGHTS_NUMERICAL = "data/weights_numerical.xml";
    private static final String RESOURCE_WEIGHTS_NOMINAL = "data/weights_nominal.xml";
    private static final String RESOURCE_TEXTS = "data/text.xml";
    /**
     * Chosen instead of RESOURCE_TEXTS when the process model has no label name.
     */
    private static final String RESOURCE_TEXTS_NO_LABEL = "data/text_no_label.xml";

    /**
     * Scoring models supplied by the analytics process.
     */
    public enum ScoringType {
        /**
         * Each constant carries the base name of its scoring XML, which getScoringURL resolves
         * under the classification or regression folder. For example, ORIGINAL_DATA in a
         * classification process resolves to classification/score_set.xml.
         */
        ORIGINAL_DATA("score_set"),
        ORIGINAL_SINGLE_ROW("score");

        private String processName;

        ScoringType(String processName) {
            this.processName = processName;
        }

        /**
         * May return {@code null} in case no scoring process is supplied.
         */
        public String getProcessName() {
            return processName;
        }

    }

    private static final String RESOURCE_CLUSTERING_K_MEANS = "clustering/k_means.xml";
    private static final String RESOURCE_CLUSTERING_X_MEANS = "clustering/x_means.xml";
    private static final String RESOURCE_OUTLIERS_DISTANCE = "outliers/distance.xml";
    private static final String RESOURCE_OUTLIERS_LOF = "outliers/lof.xml";
    /**
     * Fallback per-model feature engineering limit in seconds. It is used only when no machine
     * learning model is counted among the process model's model types.
     */
    private static final int FEATURE_ENGINEERING_TIME_LIMIT = 420;

    /**
     * Identifier of this run. It appears in error messages and in toString.
     */
    private String key;
    private ProcessType processType;
    private ModelType modelType;

    /**
     * Recomputed by prepareRun for classification and regression only. processType never changes
     * after construction, so it stays false for every other process type. It selects the Optimize?
     * branch, decides whether fixed learner parameters are written, and feeds the sampling sizes.
     */
    private boolean optimize = false;
    /**
     * Copied from the model's feature selection flag for classification, regression and
     * clustering. It decides whether the feature engineering operator runs with mode 1 or 2, or is
     * switched off with mode 0.
     */
    private boolean featureEngineering = false;
    private boolean explainPredictions = false;

    /**
     * Transient, so the parsed process is not part of the serialized state. It stays null until
     * prepareRun parses its XML successfully, or until setProcess assigns it.
     */
    private transient Process process;

    /**
     * Shared wizard state. It is read when prepareRun writes parameters, not at construction, so
     * changes made before prepareRun are picked up.
     */
    private ModelWizardProcessModel processModel;

    /**
     * Transient listener list. stopProcess empties it, so notifications sent after a stop reach no
     * one.
     */
    private transient List<AnalyticsProcessListener> listeners = new LinkedList<>();

    /**
     * Chosen by prepareRun from the process type. It is assigned before the resource is loaded, so
     * it is set even when process creation later fails.
     */
    private AnalyticsProcessResultHandler resultHandler;

    private transient RepositoryLocation storedProcessLocation = null;

    /**
     * Only stores its arguments. No resource is read and no process is built until prepareRun is
     * called.
     */
    public AnalyticsProcess(String key, ModelWizardProcessModel processModel, ProcessType processType, ModelType modelType) {
        this.key = key;
        this.processModel = processModel;
        this.processType = processType;
        this.modelType = modelType;
    }

    /**
     * No duplicate check is made: a listener added twice is notified twice, and each remove call
     * takes away one occurrence.
     */
    void addAnalyticsProcessListener(AnalyticsProcessListener listener) {
        listeners.add(listener);
    }

    public void removeAnalyticsProcessListener(AnalyticsProcessListener listener) {
        listeners.remove(listener);
    }

    AnalyticsProcessResultHandler getResultHandler() {
        return resultHandler;
    }

    public String getKey() {
        return key;
    }

    public ProcessType getProcessType() {
        return processType;
    }

    public boolean isOptimization() {
        return optimize;
    }

    /**
     * Delegates to the wizard model, so the value reflects its current positive class rather than
     * a copy.
     */
    public String getClassOfInterest() {
        return processModel.getPositiveClass();
    }

    public boolean isFeatureEngineering() {
        return featureEngineering;
    }

    public boolean isExplainPredictions() {
        return explainPredictions;
    }

    public CostMatrix getCostMatrix() {
        return processModel.getCostMatrix();
    }

    public ModelType getModelType() {
        return modelType;
    }

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public void setStoredProcessLocation(RepositoryLocation repositoryLocation) {
        this.storedProcessLocation = repositoryLocation;
    }

    public RepositoryLocation getStoredProcessLocation() {
        return storedProcessLocation;
    }

    /**
     * Listeners are cleared before stopping, so no notification raised while the process stops
     * reaches them. A process not prepared yet has nothing to stop.
     */
    public void stopProcess() {
        listeners.clear();
        if (process != null) {
            process.stop();
        }
    }

    /**
     * Builds the process for this run in three stages: choose a resource URL and result handler,
     * read and parse the XML, then apply parameters. Failures are not thrown. They are reported to
     * every current listener through processError, and the method returns with process still null.
     * Listeners must therefore be registered before calling this method to hear about setup
     * errors.
     */
    public void prepareRun() {
        URL resourceURL = null;

        // Each case sets the result handler together with the resource. Any case that leaves
        // resourceURL null leads to the error exit below.
        switch (processType) {
            case DATA:
                resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_DATA);
                resultHandler = new AnalyticsProcessResultHandlerData();
                break;
            case CORRELATIONS:
                resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_CORRELATIONS);
                resultHandler = new AnalyticsProcessResultHandlerCorrelations();
                break;
            case WEIGHTS_NUMERICAL:
                resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_WEIGHTS_NUMERICAL);
                resultHandler = new AnalyticsProcessResultHandlerWeights();
                break;
            case WEIGHTS_NOMINAL:
                resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_WEIGHTS_NOMINAL);
                resultHandler = new AnalyticsProcessResultHandlerWeights();
                break;
            case TEXTS:
                // A labelled dataset uses the text process that expects a target. Without a label
                // name, the variant without a label is loaded.
                if (processModel.getLabelName() != null) {
                    resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_TEXTS);
                } else {
                    resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_TEXTS_NO_LABEL);
                }
                resultHandler = new AnalyticsProcessResultHandlerText();
                break;
            case CLASSIFICATION:
            case REGRESSION:
                resultHandler  = new AnalyticsProcessResultHandlerPredict();
                // Feature engineering and explanation flags are copied from the model at this
                // point. optimize is reset to false first, so a missing "auto" entry means no
                // optimization.
                this.featureEngineering = processModel.isFeatureSelection();
                this.explainPredictions = processModel.isExplainPredictions();
                optimize = false;
                Map<ModelType, Map<String, String>> allModelParameters = processModel.getModelParameters();
                if (allModelParameters != null) {
                    Map<String, String> modelParameters = allModelParameters.get(modelType);
                    if (modelParameters != null) {
                        // The per-model parameter map may lack an entry for this model type, or
                        // the "auto" key. Either case keeps optimize false. Boolean.parseBoolean
                        // yields true only for "true" in any letter case.
                        String optimizeString = modelParameters.get("auto");
                        if (optimizeString != null) {
                            optimize = Boolean.parseBoolean(optimizeString);
                        }
                    }
                }
                // The resource path depends on the model type's process abbreviation. A null
                // abbreviation gives a null URL and the error exit below.
                resourceURL = getTrainingURL(modelType);
                break;
            case CLUSTERING:
                resultHandler = new AnalyticsProcessResultHandlerClusters();
                this.featureEngineering = processModel.isFeatureSelection();
                // Only the two clustering model types map to resources. Any other model type
                // leaves the URL null.
                if (ModelType.CLUSTERING_K_MEANS.equals(modelType)) {
                    resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_CLUSTERING_K_MEANS);
                } else if (ModelType.CLUSTERING_X_MEANS.equals(modelType)) {
                    resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_CLUSTERING_X_MEANS);
                }
                break;
            case OUTLIERS:
                resultHandler =  new AnalyticsProcessResultHandlerOutliers();
                if (ModelType.OUTLIERS_DISTANCE.equals(modelType)) {
                    resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_OUTLIERS_DISTANCE);
                } else if (ModelType.OUTLIERS_LOF.equals(modelType)) {
                    resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, RESOURCE_OUTLIERS_LOF);
                }
                break;
            default:
                break;
        }

        // The message is both logged and sent to listeners as a new Exception. No process is
        // created in this case.
        if (resourceURL == null) {
            LogService.getRoot().log(Level.SEVERE, "The process URL for an analytics process was not initialized! Process will not be created: " + key);
            for (AnalyticsProcessListener listener : listeners) {
                listener.processError(this, new Exception("The process URL for an analytics process was not initialized! Process will not be created: " + key));
            }
            return;
        }

        // create process
        String processXML;
        try {
            processXML = readProcessXML(resourceURL);
        } catch (IOException e) {
            for (AnalyticsProcessListener listener : listeners) {
                listener.processError(this, e);
            }
            return;
        }

        // process is cleared before parsing, so a parse failure leaves no process from an earlier
        // call.
        process = null;
        try {
            process = new Process(processXML, Process.NO_ENCRYPTION);
        } catch (IOException | XMLException e) {
            for (AnalyticsProcessListener listener : listeners) {
                listener.processError(this, e);
            }
            return;
        }

        // The parsed process is marked as generated by the automodel before any parameter is
        // changed.
        ProcessOriginProcessXMLFilter.setProcessOriginState(process, ProcessOriginState.GENERATED_AUTOMODEL);

        // set parameters
        switch (processType) {
            case DATA:
                setPreprocessingParameters(process);
                break;
            case CORRELATIONS:
                setPreprocessingParameters(process);
                setCorrelationParameters(process);
                break;
            case WEIGHTS_NUMERICAL:
                setPreprocessingParameters(process);
                setWeightParametersNumerical(process);
                break;
            case WEIGHTS_NOMINAL:
                setPreprocessingParameters(process);
                setWeightParametersNominal(process);
                break;
            case TEXTS:
                setPreprocessingParameters(process);
                break;
            case CLASSIFICATION:
                setPreprocessingParameters(process);
                setSamplingParameters(process);
                setClassificationParameters(process);
                break;
            case REGRESSION:
                setPreprocessingParameters(process);
                setSamplingParameters(process);
                setRegressionParameters(process);
                break;
            case CLUSTERING:
                setPreprocessingParameters(process);
                setSamplingParameters(process);
                setClusteringParameters(process);
                break;
            case OUTLIERS:
                setPreprocessingParameters(process);
                setSamplingParameters(process);
                setOutlierParameters(process);
            default:
                break;
        }
    }

    /**
     * Builds "<classification|regression>/<abbreviation>.xml" under RESOURCE_PREFIX. Any process
     * type other than CLASSIFICATION takes the regression folder. Returns null when the model type
     * has no abbreviation.
     */
    private URL getTrainingURL(ModelType modelType) {
        String processAbbreviation = modelType.getProcessAbbreviation();
        if (processAbbreviation != null) {
            String typePrefix = ProcessType.CLASSIFICATION.equals(processType) ? "classification" : "regression";
            String processName = typePrefix + "/" + processAbbreviation + ".xml";
            return Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, processName);
        } else {
            return null;
        }
    }

    /**
     * Same folder choice as getTrainingURL, but the file name comes from the scoring type's
     * process name. A null name gives null.
     */
    private URL getScoringURL(ScoringType scoringType) {
        String scoringProcessName = scoringType.getProcessName();
        if (scoringProcessName != null) {
            String typePrefix = ProcessType.CLASSIFICATION.equals(processType) ? "classification" : "regression";
            String processName = typePrefix + "/" + scoringProcessName + ".xml";
            return Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, processName);
        } else {
            return null;
        }
    }

    /**
     * Returns a new map with one entry per scoring type whose XML could be read and parsed. Both
     * ScoringType constants carry a name, so the map has up to two entries. Read and parse
     * failures are logged as warnings and only drop that entry, so callers must handle missing
     * keys. Each scoring process gets the same preprocessing as training plus the explain
     * predictions setting, but no sampling or model parameters.
     */
    public Map<ScoringType, Process> getScoringProcesses() {
        Map<ScoringType, Process> result = new HashMap<>();
        for (ScoringType scoringType : ScoringType.values()) {
            URL scoringURL = getScoringURL(scoringType);
            if (scoringURL != null) {
                String scoringProcessXML = null;
                try {
                    scoringProcessXML = readProcessXML(scoringURL);
                } catch (IOException e) {
                    LogService.getRoot().log(Level.WARNING, "Cannot read apply process XML: " + e.getMessage(), e);
                }
                // scoringProcessXML stays null when the read failed, which skips parsing for this
                // scoring type.
                if (scoringProcessXML != null) {
                    try {
                        Process scoringProcess = new Process(scoringProcessXML, Process.NO_ENCRYPTION);
                        setPreprocessingParameters(scoringProcess);
                        setExplainPredictions(scoringProcess);
                        result.put(scoringType, scoringProcess);
                    } catch (IOException | XMLException e) {
                        LogService.getRoot().log(Level.WARNING, "Cannot create apply process: " + e.getMessage(), e);
                    }
                }
            }

        }
        return result;
    }

    /**
     * These notify methods are package-private hooks that forward run events to every registered
     * listener, in the order the listeners were added.
     */
    void notifyProcessStarted() {
        for (AnalyticsProcessListener listener : listeners) {
            listener.processStarted(this);
        }
    }

    void notifyProcessError(Throwable e) {
        for (AnalyticsProcessListener listener : listeners) {
            listener.processError(this, e);
        }
    }

    void notifyProcessEnded(IOContainer results) {
        for (AnalyticsProcessListener listener : listeners) {
            listener.processEnded(this, results);
        }
    }

    /**
     * Writes the data preparation settings shared by training and scoring processes. Some
     * operators are looked up with a null check because only some process XMLs contain them
     * (Retrieve Data, Define Target?, Remove Columns?, Handle Texts?, Text Vectorization,
     * Encoding). The other switches used here are looked up without a check.
     */
    private void setPreprocessingParameters(Process process) {
        Operator retrieve = process.getOperator("Retrieve Data");
        if (retrieve != null) {
            retrieve.setParameter("repository_entry", processModel.getRepositoryLocation());
        }

        // define label
        Operator defineTargetSwitch = process.getOperator("Define Target?");
        // For a PREDICT task, branch 2 is selected and the Define Target operator gets the label
        // name. Every other task type selects branch 1, and the target operator is left untouched.
        if (defineTargetSwitch != null) {
            if (processModel.getTaskType().equals(TaskPanel.TaskType.PREDICT)) {
                defineTargetSwitch.setParameter("select_which", 2 + "");
                Operator defineTarget = process.getOperator("Define Target");
                defineTarget.setParameter("attribute_name", processModel.getLabelName());
            } else {
                defineTargetSwitch.setParameter("select_which", 1 + "");
            }
        }

        // discretize label
        Operator discretizeTargetSwitch = process.getOperator("Should Discretize?");
        // Discretization picks branch 2 for binning or branch 3 for frequency, and both use the
        // same label and bin count. If discretization is on but the type is neither, the switch
        // keeps the value from the XML.
        if (processModel.isDiscretizeLabel()) {
            if (DiscretizationType.BINNING.equals(processModel.getDiscretizationType())) {
                discretizeTargetSwitch.setParameter("select_which", 2 + "");
                Operator binning = process.getOperator("Binning");
                binning.setParameter("attribute", processModel.getLabelName());
                binning.setParameter("number_of_bins", processModel.getNumberOfDiscretizedClasses() + "");
            } else if (DiscretizationType.FREQUENCY.equals(processModel.getDiscretizationType())) {
                discretizeTargetSwitch.setParameter("select_which", 3 + "");
                Operator frequency = process.getOperator("Frequency");
                frequency.setParameter("attribute", processModel.getLabelName());
                frequency.setParameter("number_of_bins", processModel.getNumberOfDiscretizedClasses() + "");
            }
        } else {
            discretizeTargetSwitch.setParameter("select_which", 1 + "");
        }

        // map values
        Operator mapValuesSwitch = process.getOperator("Map Values?");
        // Each entry of the class mapping becomes one [from, to] pair of the value_mappings list
        // parameter. The order of the pairs follows the map's key iteration order.
        if (processModel.isMapLabel()) {
            mapValuesSwitch.setParameter("select_which", 2 + "");
            Operator mapValues = process.getOperator("Map Values");
            mapValues.setParameter("attribute", processModel.getLabelName());
            Map<String, String> mappingMap = processModel.getClassMapping();
            List<String[]> mappingList = new LinkedList<>();
            for (String key : mappingMap.keySet()) {
                mappingList.add(new String[]{key, mappingMap.get(key)});
            }
            mapValues.setListParameter("value_mappings", mappingList);
        } else {
            mapValuesSwitch.setParameter("select_which", 1 + "");
        }

        // positive class
        Operator positiveClassSwitch = process.getOperator("Positive Class?");
        // With a defined positive class, branch 2 converts the label to binominal and fixes which
        // value is positive and which is negative. The label name is written to both operators.
        if (processModel.isPositiveClassDefined()) {
            positiveClassSwitch.setParameter("select_which", 2 + "");
            Operator nominalToBinominal = process.getOperator("Nominal to Binominal");
            nominalToBinominal.setParameter("attribute", processModel.getLabelName());
            Operator positiveClass = process.getOperator("Define Positive Class");
            positiveClass.setParameter("attribute", processModel.getLabelName());
            positiveClass.setParameter("negative_value", processModel.getNegativeClass());
            positiveClass.setParameter("positive_value", processModel.getPositiveClass());
        } else {
            positiveClassSwitch.setParameter("select_which", 1 + "");
        }

        // attribute selection
        Map<String, Boolean> attributeSelection = processModel.getAttributeSelection();
        // A false value in the attribute selection marks a column for removal. One false value is
        // enough to enable the removal branch. An empty map or all-true values keep branch 1.
        boolean shouldRemoveFlag = false;
        for (Boolean b : attributeSelection.values()) {
            boolean removeFlag = b;
            if (!removeFlag) {
                shouldRemoveFlag = true;
                break;
            }
        }
        Operator removeColumnsSwitch = process.getOperator("Remove Columns?");
        if (removeColumnsSwitch != null) {
            if (shouldRemoveFlag) {
                removeColumnsSwitch.setParameter("select_which", 2 + "");
                Operator removeColumns = process.getOperator("Remove Columns");
                StringBuilder removeExpression = new StringBuilder();
                boolean first = true;
                // Each removed name is regex-quoted and joined with "|". For example, deselected
                // "a.b" and "c" give \Qa.b\E|\Qc\E, so dots and other metacharacters in names
                // match literally.
                for (String attributeName : attributeSelection.keySet()) {
                    if (!attributeSelection.get(attributeName)) {
                        if (!first)  {
                            removeExpression.append("|");
                        }
                        removeExpression.append(Pattern.quote(attributeName));
                        first = false;
                    }
                }
                removeColumns.setParameter("regular_expression", removeExpression.toString());
            } else {
                removeColumnsSwitch.setParameter("select_which", 1 + "");
            }
        }

        // extract date information
        boolean handleDates = processModel.isExtractDateInformation();
        Operator handleDatesSwitch = process.getOperator("Handle Dates?");
        // Date extraction is a plain on/off switch: branch 2 when enabled, branch 1 otherwise.
        if (handleDates) {
            handleDatesSwitch.setParameter("select_which", 2 + "");
        } else {
            handleDatesSwitch.setParameter("select_which", 1 + "");
        }

        // handle text
        boolean handleTexts = processModel.isExtractTextInformation();
        Collection<String> selectedTextAttributes = processModel.getSelectedTextAttributes();
        Operator handleTextSwitch = process.getOperator("Handle Texts?");

        // selected text attributes
        if (handleTexts && selectedTextAttributes.size() > 0) {
            Operator setTextColumns = process.getOperator("Set Text Columns");
            StringBuilder textColumnsExpression = new StringBuilder();
            boolean first = true;
            for (String attributeName : selectedTextAttributes) {
                if (!first) {
                    textColumnsExpression.append("|");
                }
                textColumnsExpression.append(Pattern.quote(attributeName));
                first = false;
            }
            setTextColumns.setParameter("regular_expression", textColumnsExpression.toString());

            // vectorize
            if (handleTextSwitch != null) {
                handleTextSwitch.setParameter("select_which", 2 + "");
            }

            // text processing
            Operator textVectorization = process.getOperator("Text Vectorization");
            if (textVectorization != null) {
                textVectorization.setParameter("keep original", Boolean.toString(false));
                textVectorization.setParameter("store scoring documents", Boolean.toString(true));
                textVectorization.setParameter("max number of new columns", Integer.toString(processModel.getNumberOfExtractedTextFeatures()));
                textVectorization.setParameter("add sentiment", Boolean.toString(processModel.getAddSentimentColumn()));
                textVectorization.setParameter("add language", Boolean.toString(processModel.getAddLanguageColumn()));
                String labelName = processModel.getLabelName();
                // The label becomes the document class attribute only if the example set has an
                // attribute with that name and it is nominal. Numeric or missing labels leave the
                // parameter unset.
                if (labelName != null) {
                    // for prediction, we use the label for document class assignments (e.g. positive/negative)
                    ExampleSet exampleSet = processModel.getExampleSet();
                    Attribute labelAtt = exampleSet.getAttributes().get(labelName);
                    if (labelAtt != null && labelAtt.isNominal()) {
                        textVectorization.setParameter("document class attribute", labelName);
                    }
                }
            }
        } else {
            // no texts to process, disable this switch
            if (handleTextSwitch != null) {
                handleTextSwitch.setParameter("select_which", 1 + "");
            }
        }

        // encoding
        Operator encodingOp = process.getOperator("Encoding");
        // perform encoding follows whether the model type needs numerical attributes. It is
        // written only when a model type is set, and the nominal value limits come from the wizard
        // model.
        if (encodingOp != null) {
            if (modelType != null) {
                encodingOp.setParameter("perform encoding",
                        Boolean.toString(modelType.isNeedingNumericalAttributes()));
            }
            if (processModel != null) {
                encodingOp.setParameter("remove with too many values",
                        Boolean.toString(processModel.isRemoveNominalWithTooManyValues()));
                encodingOp.setParameter("maximum number of values",
                        Integer.toString(processModel.getMaximumNumberOfValues()));
            }
        }

    }

    /**
     * Each of the three sample operators is optional in the XML. Their sizes come from
     * SamplingCalculator for the model type and the current optimize flag. That is why optimize
     * must already be set by prepareRun before this runs.
     */
    private void setSamplingParameters(Process process) {
        Operator sampleOperator = process.getOperator("Sample");
        if (sampleOperator != null) {
            int sampleSize = SamplingCalculator.getInitialSampling(modelType, optimize);
            sampleOperator.setParameter("sample_size", Integer.toString(sampleSize));
        }

        Operator fepoSampleOperator = process.getOperator("Sample FE PO");
        if (fepoSampleOperator != null) {
            int fepoSampleSize = SamplingCalculator.getFeatureEngineeringParameterOptimizationSampling(modelType, optimize);
            fepoSampleOperator.setParameter("sample_size", Integer.toString(fepoSampleSize));
        }

        Operator feSampleOperator = process.getOperator("Sample FE");
        if (feSampleOperator != null) {
            int feSampleSize = SamplingCalculator.getFeatureEngineeringSampling(modelType, optimize);
            feSampleOperator.setParameter("sample_size", Integer.toString(feSampleSize));
        }

    }

    /**
     * For a PREDICT task, branch 2 is selected and the named label is turned back into a regular
     * attribute, so it takes part in the correlations. Otherwise branch 1 is used.
     */
    private void setCorrelationParameters(Process process) {
        Operator handleLabelSwitch = process.getOperator("Handle Label?");
        if (processModel.getTaskType().equals(TaskPanel.TaskType.PREDICT)) {
            handleLabelSwitch.setParameter("select_which", 2 + "");
            Operator labelToRegular = process.getOperator("Label to Regular");
            labelToRegular.setParameter("attribute_name", processModel.getLabelName());
        } else {
            handleLabelSwitch.setParameter("select_which", 1 + "");
        }
    }

    /**
     * Only toggles the Handle Label? branch by task type: 2 for PREDICT, 1 otherwise.
     */
    private void setWeightParametersNumerical(Process process) {
        Operator handleLabelSwitch = process.getOperator("Handle Label?");
        if (processModel.getTaskType().equals(TaskPanel.TaskType.PREDICT)) {
            handleLabelSwitch.setParameter("select_which", 2 + "");
        } else {
            handleLabelSwitch.setParameter("select_which", 1 + "");
        }
    }

    /**
     * Applies the numerical weight settings first, then writes the label name into Define Label
     * Name. A null label name leaves that operator unchanged.
     */
    private void setWeightParametersNominal(Process process) {
        setWeightParametersNumerical(process);
        Operator defineLabelName = process.getOperator("Define Label Name");
        String labelName = processModel.getLabelName();
        if (labelName != null) {
            defineLabelName.setParameter("value", labelName);
        }
    }

    /**
     * Only applies to PREDICT tasks. "only create predictions" is the negation of the explain
     * flag, so with explanations enabled it is false.
     */
    private void setExplainPredictions(Process process) {
        if (processModel.getTaskType().equals(TaskPanel.TaskType.PREDICT)) {
            Operator explainPredictions = process.getOperator("Explain Predictions");
            explainPredictions.setParameter("only create predictions", Boolean.toString(!processModel.isExplainPredictions()));
        }
    }

    /**
     * Configures the classification training process in this order: positive class, optimization
     * switches, learner parameters, feature engineering, explanations, then costs. The lift chart
     * target and the performance operator's manual positive class are set only when the model
     * defines a positive class.
     */
    private void setClassificationParameters(Process process) {
        // positive class
        if (processModel.isPositiveClassDefined()) {
            Operator liftChart = process.getOperator("Create Lift Chart");
            liftChart.setParameter("target class", processModel.getPositiveClass());
            // set positive class in performance operators
            Operator performanceOperator = process.getOperator("Performance");
            performanceOperator.setParameter("manually_set_positive_class", Boolean.toString(true));
            performanceOperator.setParameter("positive_class", processModel.getPositiveClass());
        }

        // preoptimize
        Operator preoptimizeSwitch = process.getOperator("Preoptimize?");
        if (preoptimizeSwitch != null) {
            preoptimizeSwitch.setParameter("select_which", 1 + "");
        }

        // optimize
        Operator optimizeSwitch = process.getOperator("Optimize?");
        if (optimizeSwitch != null) {
            optimizeSwitch.setParameter("select_which", (optimize ? 1 : 2) + "");
        }

        // parameter selection
        if (!optimize) {
            if (ModelType.CLASSIFICATION_DT.equals(modelType)) {
                String maxDepth = processModel.getModelParameters().get(ModelType.CLASSIFICATION_DT).get("max_depth");
                Operator decisionTreeFE = process.getOperator("Model FE");
                decisionTreeFE.setParameter("maximal_depth", maxDepth);
                Operator decisionTree = process.getOperator("Model");
                decisionTree.setParameter("maximal_depth", maxDepth);
                Operator productionDecisionTree = process.getOperator("Production Model");
                productionDecisionTree.setParameter("maximal_depth", maxDepth);
            } else if (ModelType.CLASSIFICATION_RF.equals(modelType)) {
                String maxDepth = processModel.getModelParameters().get(ModelType.CLASSIFICATION_RF).get("max_depth");
                String noOfTrees = processModel.getModelParameters().get(ModelType.CLASSIFICATION_RF).get("no_trees");
                Operator rfLearnerFE = process.getOperator("Model FE");
                rfLearnerFE.setParameter("maximal_depth", maxDepth);
                rfLearnerFE.setParameter("number_of_trees", noOfTrees);
                Operator rfLearner = process.getOperator("Model");
                rfLearner.setParameter("maximal_depth", maxDepth);
                rfLearner.setParameter("number_of_trees", noOfTrees);
                Operator productionRFLearner = process.getOperator("Production Model");
                productionRFLearner.setParameter("maximal_depth", maxDepth);
                productionRFLearner.setParameter("number_of_trees", noOfTrees);
            } else if (ModelType.CLASSIFICATION_GBT.equals(modelType)) {
                String maxDepth = processModel.getModelParameters().get(ModelType.CLASSIFICATION_GBT).get("max_depth");
                String noOfTrees = processModel.getModelParameters().get(ModelType.CLASSIFICATION_GBT).get("no_trees");
                String learningRate = processModel.getModelParameters().get(ModelType.CLASSIFICATION_GBT).get("learning_rate");
                Operator gbtLearnerFE = process.getOperator("Model FE");
                gbtLearnerFE.setParameter("maximal_depth", maxDepth);
                gbtLearnerFE.setParameter("number_of_trees", noOfTrees);
                gbtLearnerFE.setParameter("learning_rate", learningRate);
                Operator gbtLearner = process.getOperator("Model");
                gbtLearner.setParameter("maximal_depth", maxDepth);
                gbtLearner.setParameter("number_of_trees", noOfTrees);
                gbtLearner.setParameter("learning_rate", learningRate);
                Operator productionGBTLearner = process.getOperator("Production Model");
                productionGBTLearner.setParameter("maximal_depth", maxDepth);
                productionGBTLearner.setParameter("number_of_trees", noOfTrees);
                productionGBTLearner.setParameter("learning_rate", learningRate);
            }
        } else {
            // set pre-optimization, if generation or selection will be applied in this run
            if ((processModel.isFeatureGeneration() || processModel.isFeatureSelection())
                    && preoptimizeSwitch != null) {
                preoptimizeSwitch.setParameter("select_which", 2 + "");
            }
        }
        // GLM settings are written whether or not optimization is on, again to all three learner
        // operators.
        if (ModelType.CLASSIFICATION_GLM.equals(modelType)) {
            String regularization = processModel.getModelParameters().get(ModelType.CLASSIFICATION_GLM).get("regularization");
            String pValues = processModel.getModelParameters().get(ModelType.CLASSIFICATION_GLM).get("p_values");

            Operator glmLearnerFE = process.getOperator("Model FE");
            glmLearnerFE.setParameter("use_regularization", regularization);
            glmLearnerFE.setParameter("compute_p-values", pValues);
            Operator glmLearner = process.getOperator("Model");
            glmLearner.setParameter("use_regularization", regularization);
            glmLearner.setParameter("compute_p-values", pValues);
            Operator glmLearnerProduction = process.getOperator("Production Model");
            glmLearnerProduction.setParameter("use_regularization", regularization);
            glmLearnerProduction.setParameter("compute_p-values", pValues);
        }

        setSupervisedFeatureEngineeringParameters(process);
        setExplainPredictions(process);
        setCostParameters(process);
    }

    /**
     * When a cost matrix exists, the same classes, cost matrix string and a fixed 5 variants are
     * written to each cost-sensitive operator present: CSS FE, CSS and Production CSS. A null
     * matrix leaves all three unchanged. Only the classification setup calls this.
     */
    private void setCostParameters(Process process) {
        CostMatrix costMatrix = processModel.getCostMatrix();
        if (costMatrix != null) {
            // feature engineering
            Operator cslFE = process.getOperator("CSS FE");
            if (cslFE != null) {
                cslFE.setParameter("classes", ParameterTypeEnumeration.transformEnumeration2String(costMatrix.getClasses()));
                cslFE.setParameter("cost_matrix", costMatrix.getParameterString());
                cslFE.setParameter("number_of_variants", Integer.toString(5));
            }

            // main operator
            Operator csl = process.getOperator("CSS");
            if (csl != null) {
                csl.setParameter("classes", ParameterTypeEnumeration.transformEnumeration2String(costMatrix.getClasses()));
                csl.setParameter("cost_matrix", costMatrix.getParameterString());
                csl.setParameter("number_of_variants", Integer.toString(5));
            }

            // production operator
            Operator cslProd = process.getOperator("Production CSS");
            if (cslProd != null) {
                cslProd.setParameter("classes", ParameterTypeEnumeration.transformEnumeration2String(costMatrix.getClasses()));
                cslProd.setParameter("cost_matrix", costMatrix.getParameterString());
                cslProd.setParameter("number_of_variants", Integer.toString(5));
            }
        }
    }

    /**
     * Same structure as the classification setup, with the regression model types, and without the
     * positive class and cost steps.
     */
    private void setRegressionParameters(Process process) {
        // preoptimize
        Operator preoptimizeSwitch = process.getOperator("Preoptimize?");
        if (preoptimizeSwitch != null) {
            preoptimizeSwitch.setParameter("select_which", 1 + "");
        }

        // optimize
        Operator optimizeSwitch = process.getOperator("Optimize?");
        // Unlike the classification setup, this lookup has no null check, so regression XMLs are
        // expected to contain Optimize?.
        optimizeSwitch.setParameter("select_which", (optimize ? 1 : 2) + "");

        // parameter selection
        if (!optimize) {
            if (ModelType.REGRESSION_DT.equals(modelType)) {
                String maxDepth = processModel.getModelParameters().get(ModelType.REGRESSION_DT).get("max_depth");
                Operator decisionTreeFE = process.getOperator("Model FE");
                decisionTreeFE.setParameter("maximal_depth", maxDepth);
                Operator decisionTree = process.getOperator("Model");
                decisionTree.setParameter("maximal_depth", maxDepth);
                Operator productionDecisionTree = process.getOperator("Production Model");
                productionDecisionTree.setParameter("maximal_depth", maxDepth);
            } else if (ModelType.REGRESSION_RF.equals(modelType)) {
                String maxDepth = processModel.getModelParameters().get(ModelType.REGRESSION_RF).get("max_depth");
                String noOfTrees = processModel.getModelParameters().get(ModelType.REGRESSION_RF).get("no_trees");
                Operator rfLearnerFE = process.getOperator("Model FE");
                rfLearnerFE.setParameter("maximal_depth", maxDepth);
                rfLearnerFE.setParameter("number_of_trees", noOfTrees);
                Operator rfLearner = process.getOperator("Model");
                rfLearner.setParameter("maximal_depth", maxDepth);
                rfLearner.setParameter("number_of_trees", noOfTrees);
                Operator productionRFLearner = process.getOperator("Production Model");
                productionRFLearner.setParameter("maximal_depth", maxDepth);
                productionRFLearner.setParameter("number_of_trees", noOfTrees);
            } else if (ModelType.REGRESSION_GBT.equals(modelType)) {
                String maxDepth = processModel.getModelParameters().get(ModelType.REGRESSION_GBT).get("max_depth");
                String noOfTrees = processModel.getModelParameters().get(ModelType.REGRESSION_GBT).get("no_trees");
                String learningRate = processModel.getModelParameters().get(ModelType.REGRESSION_GBT).get("learning_rate");
                Operator gbtLearnerFE = process.getOperator("Model FE");
                gbtLearnerFE.setParameter("maximal_depth", maxDepth);
                gbtLearnerFE.setParameter("number_of_trees", noOfTrees);
                gbtLearnerFE.setParameter("learning_rate", learningRate);
                Operator gbtLearner = process.getOperator("Model");
                gbtLearner.setParameter("maximal_depth", maxDepth);
                gbtLearner.setParameter("number_of_trees", noOfTrees);
                gbtLearner.setParameter("learning_rate", learningRate);
                Operator productionGBTLearner = process.getOperator("Production Model");
                productionGBTLearner.setParameter("maximal_depth", maxDepth);
                productionGBTLearner.setParameter("number_of_trees", noOfTrees);
                productionGBTLearner.setParameter("learning_rate", learningRate);
            }
        } else {
            // set pre-optimization, if generation or selection will be applied in this run
            if ((processModel.isFeatureGeneration() || processModel.isFeatureSelection())
                    && preoptimizeSwitch != null) {
                preoptimizeSwitch.setParameter("select_which", 2 + "");
            }
        }
        if (ModelType.REGRESSION_GLM.equals(modelType)) {
            String regularization = processModel.getModelParameters().get(ModelType.REGRESSION_GLM).get("regularization");
            String pValues = processModel.getModelParameters().get(ModelType.REGRESSION_GLM).get("p_values");

            Operator glmLearnerFE = process.getOperator("Model FE");
            glmLearnerFE.setParameter("use_regularization", regularization);
            glmLearnerFE.setParameter("compute_p-values", pValues);
            Operator glmLearner = process.getOperator("Model");
            glmLearner.setParameter("use_regularization", regularization);
            glmLearner.setParameter("compute_p-values", pValues);
            Operator glmLearnerProduction = process.getOperator("Production Model");
            glmLearnerProduction.setParameter("use_regularization", regularization);
            glmLearnerProduction.setParameter("compute_p-values", pValues);
        }

        setSupervisedFeatureEngineeringParameters(process);
        setExplainPredictions(process);
    }

    /**
     * Configures Auto FE. Mode 0 disables it, mode 1 runs selection only, and mode 2 adds feature
     * generation. The accuracy balance, the generators and the time limit are written only when
     * featureEngineering is true.
     */
    private void setSupervisedFeatureEngineeringParameters(Process process) {
        // time limit for feature engineering (generation, selection)
        Operator feOperator = process.getOperator("Auto FE");
        if (featureEngineering) {
            AccuracyComplexityBalance balance = processModel.getAccuracyBalance();
            feOperator.setParameter("balance for accuracy", Double.toString(balance.getBalanceValue()));
            if (processModel.isFeatureGeneration()) {
                feOperator.setParameter("mode", Integer.toString(2));
                FunctionComplexityLevel complexityLevel = processModel.getFunctionComplexity();
                // register generators with respect to function complexity
                feOperator.setParameter("maximum function complexity", Integer.toString(complexityLevel.getMaximumComplexity()));
                // The generator sets are cumulative. LOW enables mult, div and reciprocal. MEDIUM
                // adds diff, square roots, exp, log and absolute values. HIGH also adds sgn, min
                // and max. Generators not named here keep the values from the XML.
                switch (complexityLevel) {
                    case LOW:
                        // activate only low complexity generators
                        feOperator.setParameter("use_mult", "true");
                        feOperator.setParameter("use_div", "true");
                        feOperator.setParameter("reciprocal_value", "true");
                        break;
                    case MEDIUM:
                        // activate low and medium complexity generators
                        feOperator.setParameter("use_diff", "true");
                        feOperator.setParameter("use_mult", "true");
                        feOperator.setParameter("use_div", "true");
                        feOperator.setParameter("reciprocal_value", "true");
                        feOperator.setParameter("use_square_roots", "true");
                        feOperator.setParameter("use_exp", "true");
                        feOperator.setParameter("use_log", "true");
                        feOperator.setParameter("use_absolute_values", "true");
                        break;
                    case HIGH:
                        // activate all generators
                        feOperator.setParameter("use_diff", "true");
                        feOperator.setParameter("use_mult", "true");
                        feOperator.setParameter("use_div", "true");
                        feOperator.setParameter("reciprocal_value", "true");
                        feOperator.setParameter("use_square_roots", "true");
                        feOperator.setParameter("use_exp", "true");
                        feOperator.setParameter("use_log", "true");
                        feOperator.setParameter("use_absolute_values", "true");
                        feOperator.setParameter("use_sgn", "true");
                        feOperator.setParameter("use_min", "true");
                        feOperator.setParameter("use_max", "true");
                        break;
                    default:
                        break;
                }

                // pass selected attributes as whitelist to Auto FE / FG
                boolean first = true;
                StringBuilder whiteListRegExp = new StringBuilder();
                Map<String,Boolean> attributeSelection = processModel.getAttributeSelection();
                for (Map.Entry<String, Boolean> entry :  attributeSelection.entrySet()) {
                    if (entry.getValue()) {
                        Attribute attribute = processModel.getExampleSet().getAttributes().get(entry.getKey());
                        if (attribute != null && attribute.isNumerical()) {
                            if (!first) {
                                whiteListRegExp.append("|");
                            }
                            whiteListRegExp.append(Pattern.quote(attribute.getName()));
                            first = false;
                        }
                    }
                }
                if (whiteListRegExp.toString().length() > 0) {
                    feOperator.setParameter("use subset for generation", "true");
                    feOperator.setParameter("subset for generation", whiteListRegExp.toString());
                }

            } else {
                // selection only
                feOperator.setParameter("mode", Integer.toString(1));
            }

            // set time limit for feature engineering
            feOperator.setParameter("use time limit", "true");
            int additionalMinutes = processModel.getAdditionalMinutesForFeatureEngineering();
            // calculate shares per active model
            int modelCounter = 0;
            // The extra minutes are split evenly across the model types that are machine learning
            // models.
            for (ModelType type : processModel.getModelTypes()) {
                if (type.isMachineLearningModel()) {
                    ++modelCounter;
                }
            }
            // limit per model
            int secondsPerModel = FEATURE_ENGINEERING_TIME_LIMIT;
            if (modelCounter > 0) {
                // For example, 10 extra minutes over 3 models gives round(60 × 3.33) = 200 seconds
                // per model. With 0 extra minutes the Math.max floor gives 1 second. With no
                // counted models, the 420-second fallback is kept.
                secondsPerModel = (int) Math.max(1, Math.round(60 * ((double) additionalMinutes / (double) modelCounter)));
            }
            feOperator.setParameter("time limit in seconds", Integer.toString(secondsPerModel));

        } else {
            feOperator.setParameter("mode", Integer.toString(0));
        }
    }


    /**
     * Unsupervised counterpart used for clustering. When enabled, it runs selection only (mode 1)
     * with the simplicity balance, and computes the same per-model time split as the supervised
     * version. When disabled, it sets mode 0.
     */
    private void setUnsupervisedFeatureEngineeringParameters(Process process) {
        // time limit for feature engineering (generation, selection)
        Operator feOperator = process.getOperator("Unsupervised Feature Selection");
        if (featureEngineering) {
            UnsupervisedSimplicityBalance simplicityBalance = processModel.getUnsupervisedSimplicityBalance();
            feOperator.setParameter("balance for simplicity", Double.toString(simplicityBalance.getBalanceValue()));
            feOperator.setParameter("mode", Integer.toString(1)); // selection only
            // set time limit for feature engineering
            feOperator.setParameter("use time limit", "true");
            int additionalMinutes = processModel.getAdditionalMinutesForFeatureEngineering();
            // calculate shares per active model
            int modelCounter = 0;
            for (ModelType type : processModel.getModelTypes()) {
                if (type.isMachineLearningModel()) {
                    ++modelCounter;
                }
            }
            // limit per model
            int secondsPerModel = FEATURE_ENGINEERING_TIME_LIMIT;
            if (modelCounter > 0) {
                secondsPerModel = (int) Math.max(1, Math.round(60 * ((double) additionalMinutes / (double) modelCounter)));
            }
            feOperator.setParameter("time limit in seconds", Integer.toString(secondsPerModel));

        } else {
            feOperator.setParameter("mode", Integer.toString(0));
        }
    }

    /**
     * K-means turns off k estimation and fixes k from "segments". X-means turns estimation on and
     * caps it with "max segments". Both write to the Clustering and Clustering FE operators, and
     * unsupervised feature engineering is configured afterwards.
     */
    private void setClusteringParameters(Process process) {
        if (ModelType.CLUSTERING_K_MEANS.equals(modelType)) {
            String k = processModel.getModelParameters().get(ModelType.CLUSTERING_K_MEANS).get("segments");
            Operator clustering = process.getOperator("Clustering");
            clustering.setParameter("estimate_k", String.valueOf(false));
            clustering.setParameter("k", k);
            Operator clusteringFE = process.getOperator("Clustering FE");
            clusteringFE.setParameter("estimate_k", String.valueOf(false));
            clusteringFE.setParameter("k", k);
        }
        if (ModelType.CLUSTERING_X_MEANS.equals(modelType)) {
            String maxK = processModel.getModelParameters().get(ModelType.CLUSTERING_X_MEANS).get("max segments");
            Operator clustering = process.getOperator("Clustering");
            clustering.setParameter("estimate_k", String.valueOf(true));
            clustering.setParameter("maximum_k", maxK);
            Operator clusteringFE = process.getOperator("Clustering FE");
            clusteringFE.setParameter("estimate_k", String.valueOf(true));
            clusteringFE.setParameter("maximum_k", maxK);
        }
        setUnsupervisedFeatureEngineeringParameters(process);
    }

    private void setOutlierParameters(Process process) {
        if (ModelType.OUTLIERS_DISTANCE.equals(modelType)) {
            String percentage = processModel.getModelParameters().get(ModelType.OUTLIERS_DISTANCE).get("percentage");
            int exampleSetSize = processModel.getExampleSet().size();
            // The percentage is a share of the example set's rows, rounded and at least 1. For
            // example, 1000 rows at "5" gives 50 outliers, and 10 rows at "1" rounds 0.1 to 0,
            // which is raised to 1.
            int numberOfOutliers = Math.max(1, (int)Math.round(exampleSetSize * (Double.parseDouble(percentage) / 100.0)));
            Operator outlierDetection = process.getOperator("Outlier Detection");
            outlierDetection.setParameter("number_of_outliers", numberOfOutliers + "");
        }

    }

    /**
     * Reads the resource as UTF-8 and joins its lines without line separators, so the resulting
     * XML text is one line. An IOException from opening or reading is passed to the caller.
     */
    private String readProcessXML(URL resourceURL) throws IOException {
        URLConnection connection = resourceURL.openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        String inputLine;
        StringBuilder result = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            result.append(inputLine);
        }
        in.close();
        return result.toString();
    }

    @Override
    public String toString() {
        // Gives key and process type, for example "k: CLUSTERING".
        return key + ": " + processType;
    }



}
