/*
 * Represents one deployed model as a main repository folder plus a Settings entry named "Settings"
 * inside it, which holds the model's metadata. Constructors either create that metadata and fill
 * the folder from Auto Model deployment components, a custom deployment or another Model, or read
 * existing settings back through loadModel. Getters read the settings with fallback defaults.
 * Loader methods build repository locations under the main folder or its model-class subfolder and
 * return the stored objects, or null when an entry is absent. Class names and a schema hash
 * derived from the input data are computed once, at creation, and kept in the settings.
 */
package com.solrevex.extension.mdm;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.gui.deployment.custom.CustomDeployment;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.mdm.services.WebServicesHandler;
import com.solrevex.extension.mdm.tools.Settings;
import com.solrevex.extension.modelsimulator.modelwizard.DeploymentComponents;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcessResultHandlerPredict;
import com.solrevex.extension.modelsimulator.modelwizard.results.AutoModelResults;
import com.solrevex.extension.modelsimulator.modelwizard.results.ResultPersistence;
import com.solrevex.extension.modelsimulator.modelwizard.results.ResultsStorer;
import com.solrevex.extension.modelsimulator.operator.cleansing.StatisticsIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.CostMatrixIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.CostSensitiveModel;
import com.solrevex.extension.modelsimulator.operator.scoring.ModelSimulatorIOObject;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.MissingIOObjectException;
import com.solrevex.operator.performance.LenientRelativeError;
import com.solrevex.operator.performance.PerformanceCriterion;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.LogService;
import com.solrevex.tools.XMLException;
import com.solrevex.tools.belt.BeltConversionTools;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;

/**
 * This class represents modeling models managed with ModelOps extension.
 *
 */
public class Model {

    /**
     * Any string to use as column separator in the persistent String form
     */
    public static final String COLUMN_SEPARATOR = "‼‡‼";

    /**
     * Lifecycle states of a deployed model. The settings keep the constant name from toString(),
     * not the display text, so getStatus can turn it back with valueOf.
     */
    public enum Status {
        ACTIVE("Active"),
        CHALLENGER("Challenger"),
        INACTIVE("Inactive");

        /**
         * Display text only; the settings never store it.
         */
        private String text;

        Status(String s) {
            text = s;
        }

        public String getStatusText() {
            return text;
        }

    }

    /**
     * Name of the Settings entry created inside the main model folder by every constructor.
     */
    private static final String SETTINGS_NAME = "Settings";
    private static final String UNKNOWN = "Unknown";
    public static final String MODEL_CLASS_CUSTOM = "Custom";
    public static final String COST_MATRIX_REPO_NAME = "Cost Matrix";
    public static final String PREDICTION_STATISTICS_REPO_NAME = "Prediction Statistics";
    public static final String PREPROCESSING_MODEL_REPO_NAME = "Preprocessing Model";

    /**
     * Keys under which model metadata is kept in the Settings object; getters read them back with
     * their own defaults.
     */
    private static final String SETTING_ID = "id";
    private static final String SETTING_NAME = "name";
    private static final String SETTING_DESCRIPTION = "description";
    private static final String SETTING_STATUS = "status";
    private static final String SETTING_MODEL_CLASS = "model_class";
    private static final String SETTING_CUSTOM_CLASS = "custom_class";
    private static final String SETTING_MODEL_TYPE = "model_type";
    private static final String SETTING_AUTHOR = "author";
    private static final String SETTING_CREATED = "created";
    private static final String SETTING_INPUT_DATA = "input_data";
    private static final String SETTING_INPUT_DATA_HASH_CODE = "input_data_hash_code";
    private static final String SETTING_LABEL_NAME = "label_name";
    private static final String SETTING_PREDEPLOYMENT_ERROR = "pre_deployment_error";
    private static final String SETTING_PREDEPLOYMENT_STD_DEV = "pre_deployment_standard_deviation";
    private static final String SETTING_CLASS_NAMES = "class_names";

    /**
     * The id, name and description are cached in fields; every other property is read from
     * settings on each call.
     */
    private String id;
    private String name;
    private String description;
    /**
     * Main folder of this model; the model-class subfolder and the input data copy are resolved
     * relative to it.
     */
    private RepositoryLocation modelFolder;
    private Deployment deployment; // Model belongs to deployment
    private Settings settings; // Settings object

    /**
     * Shared setup for newly deployed models: records id, name, description (empty when null),
     * model type, author, creation time and an initial status. The public constructors call this
     * first and then add class-specific settings.
     */
    private Model(String id, Deployment deployment, String name, String description, RepositoryLocation modelFolder) {
        this.id = id;
        this.deployment = deployment;
        this.name = name;
        this.description = description;
        this.modelFolder = modelFolder;
        this.settings = new Settings(modelFolder, SETTINGS_NAME);
        settings.put(SETTING_ID, id);
        settings.put(SETTING_NAME, name);
        if (description != null) {
            settings.put(SETTING_DESCRIPTION, description);
        } else {
            settings.put(SETTING_DESCRIPTION, "");
        }
        // Needs a non-null deployment with a model type, because its toString() is what
        // getModelType later parses with valueOf.
        settings.put(SETTING_MODEL_TYPE, deployment.getModelType().toString());
        String author = UNKNOWN;
        Folder modelFolderEntry = null;
        // A failure to locate the folder is only logged; the author then stays "Unknown" and
        // construction continues.
        try {
            modelFolderEntry = modelFolder.locateFolder();
        } catch (RepositoryException e) {
            LogService.getRoot().log(Level.WARNING, "Cannot determine author of newly deployed model: " + e.getMessage());
        }
        // The author is the owner of the main folder, with "Unknown" used when the folder or its
        // owner is missing.
        if (modelFolderEntry != null) {
            author = modelFolderEntry.getOwner();
            if (author == null) {
                author = UNKNOWN;
            }
        }
        settings.put(SETTING_AUTHOR, author);
        settings.put(SETTING_CREATED, new Date());

        // Every newly deployed model starts as a challenger; promotion to active happens later
        // through setStatus.
        settings.put(SETTING_STATUS, Status.CHALLENGER.toString());
    }

    /**
     * Default model.
     */
    Model(String id, Deployment deployment, String name, String description,
          DeploymentComponents deploymentComponents,
          RepositoryLocation modelFolder) throws RepositoryException, XMLException, IOException, MalformedRepositoryLocationException {
        this(id, deployment, name, description, modelFolder);

        // The analytics process key becomes the model class, and getModelFolder uses it as the
        // name of the subfolder that holds the artifacts.
        settings.put(SETTING_MODEL_CLASS, deploymentComponents.getAnalyticsProcess().getKey());
        settings.put(SETTING_CUSTOM_CLASS, UNKNOWN);
        // Only the last segment of the process model's data location is kept; loadInputData later
        // resolves that name inside this model's main folder.
        RepositoryLocation inputDataLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class).buildFromAbsoluteLocation(deploymentComponents.getProcessModel().getRepositoryLocation());
        settings.put(SETTING_INPUT_DATA, inputDataLocation.getName());
        settings.put(SETTING_LABEL_NAME, deploymentComponents.getProcessModel().getLabelName());

        // Must run after the settings above are written, because copying calls loadInputData,
        // which reads SETTING_INPUT_DATA.
        copyModelRepositoryEntries(deploymentComponents);
    }

    /**
     * Custom model from custom deployment.
     */
    Model(String id, Deployment deployment, CustomDeployment customDeployment,
          RepositoryLocation modelFolder) throws RepositoryException, MalformedRepositoryLocationException {
        this(id, deployment, customDeployment.getName(), customDeployment.getDescription(), modelFolder);

        settings.put(SETTING_MODEL_CLASS, MODEL_CLASS_CUSTOM);
        // Class.toString() keeps the "class " or "interface " prefix in front of the fully
        // qualified name.
        settings.put(SETTING_CUSTOM_CLASS, customDeployment.getModel().getClass().toString());
        // Only the data entry name is stored; the custom copy step places an entry with that same
        // name in the main folder.
        settings.put(SETTING_INPUT_DATA, customDeployment.getDataLocation().getName());
        settings.put(SETTING_LABEL_NAME, customDeployment.getLabelName());

        copyModelRepositoryEntries(customDeployment);
    }

    /**
     * Copy of an existing model.
     */
    Model(String id, Deployment deployment, Model original, RepositoryLocation modelFolder) throws RepositoryException, XMLException, IOException, MalformedRepositoryLocationException {
        // Unlike the other creating constructors, this one skips the shared setup so that author,
        // creation date and status are copied from the original instead of being set fresh.
        this.id = id;
        this.deployment = deployment;
        this.name = original.getName();
        this.description = original.getDescription();
        this.modelFolder = modelFolder;
        this.settings = new Settings(modelFolder, SETTINGS_NAME);
        settings.put(SETTING_ID, this.id);
        settings.put(SETTING_NAME, this.name);
        // Same null-to-empty rule as the shared constructor, so the stored description is never
        // null.
        if (description != null) {
            settings.put(SETTING_DESCRIPTION, this.description);
        } else {
            settings.put(SETTING_DESCRIPTION, "");
        }
        settings.put(SETTING_MODEL_CLASS, original.getModelClass());
        settings.put(SETTING_CUSTOM_CLASS, original.getCustomClass());
        settings.put(SETTING_MODEL_TYPE, original.getModelType().toString());
        settings.put(SETTING_INPUT_DATA, original.getSettings().get(SETTING_INPUT_DATA, ""));
        settings.put(SETTING_LABEL_NAME, original.getLabelName());
        settings.put(SETTING_AUTHOR, original.getAuthor());
        settings.put(SETTING_CREATED, original.getCreationDate());
        settings.put(SETTING_STATUS, original.getStatus().toString());
        // Values that the original never stored come through as the getter defaults (NaN or -1)
        // and are written explicitly here.
        settings.put(SETTING_PREDEPLOYMENT_ERROR, original.getPreDeploymentError());
        settings.put(SETTING_PREDEPLOYMENT_STD_DEV, original.getPreDeploymentStandardDeviation());
        settings.put(SETTING_INPUT_DATA_HASH_CODE, original.getInputDataHashCode());
        // Class names are copied only when the original has them, so getClassNames on the copy
        // still returns null for models without a class list.
        String originalClassNames = original.getSettings().get(SETTING_CLASS_NAMES, UNKNOWN);
        if (!UNKNOWN.equals(originalClassNames)) {
            settings.put(SETTING_CLASS_NAMES, originalClassNames);
        }

        // The repository copy runs last; its final step passes this model to the logging update,
        // which needs the settings above to be filled.
        copyModelRepositoryEntries(original);
    }

    /**
     * Resume model.
     *
     * @param modelFolder Folder where model is stored
     */
    private Model(Deployment deployment, RepositoryLocation modelFolder) {
        // Restores a model from an existing folder without writing anything; missing id or name
        // fall back to a random UUID or the folder name.
        this.deployment = deployment;
        this.modelFolder = modelFolder;
        this.settings = new Settings(modelFolder, SETTINGS_NAME);

        // A random id generated here is not put into the settings, so it can differ each time the
        // same folder is loaded.
        this.id = settings.get(SETTING_ID, UUID.randomUUID().toString());
        this.name = settings.get(SETTING_NAME, this.modelFolder.getName());
        this.description = settings.get(SETTING_DESCRIPTION, "");
    }

    public Deployment getDeployment() {
        return deployment;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getModelClass() {
        return settings.get(SETTING_MODEL_CLASS, UNKNOWN);
    }

    public String getCustomClass() {
        return settings.get(SETTING_CUSTOM_CLASS, UNKNOWN);
    }

    AnalyticsProcess.ProcessType getModelType() {
        // A model without a stored type counts as a classification model; a stored value that is
        // not a ProcessType constant makes valueOf throw.
        return AnalyticsProcess.ProcessType.valueOf(settings.get(SETTING_MODEL_TYPE, "CLASSIFICATION"));
    }

    public String getAuthor() {
        return settings.get(SETTING_AUTHOR, UNKNOWN);
    }

    public Date getCreationDate() {
        // Returns null when no creation date was stored.
        return settings.getDate(SETTING_CREATED, null);
    }

    public Status getStatus() {
        // A model without a stored status reads as inactive.
        return Status.valueOf(settings.get(SETTING_STATUS, Status.INACTIVE.toString()));
    }

    /**
     * Leaving the active state first makes the deployment forget its active model, then stores the
     * new status and logs a usage event such as "CHALLENGER|" followed by the model class. Setting
     * ACTIVE again on an active model does not trigger the forget call.
     */
    public void setStatus(Status status) {
        if (Status.ACTIVE.equals(getStatus()) && !Status.ACTIVE.equals(status)) {
            deployment.forgetActiveModel();
        }
        settings.put(SETTING_STATUS, status.toString());

        UsageStatistics.logModelOpsAction(UsageStatistics.MODEL_STATE_CHANGE, status.name() + "|" + getModelClass());
    }

    public double getPreDeploymentError() {
        // NaN means no pre-deployment error was recorded, for example when no performance vector
        // or matching criterion was found.
        return settings.getDouble(SETTING_PREDEPLOYMENT_ERROR, Double.NaN);
    }

    public double getPreDeploymentStandardDeviation() {
        return settings.getDouble(SETTING_PREDEPLOYMENT_STD_DEV, Double.NaN);
    }

    int getInputDataHashCode() {
        // -1 marks a model whose input data hash was never computed.
        return settings.getInt(SETTING_INPUT_DATA_HASH_CODE, -1);
    }

    public String getLabelName() {
        return settings.get(SETTING_LABEL_NAME, UNKNOWN);
    }

    /**
     * The main folder holds the settings, the input data copy and the Auto Model results; model
     * artifacts live one level deeper.
     */
    public RepositoryLocation getMainFolder() {
        return modelFolder;
    }

    public RepositoryLocation getModelFolder() throws MalformedRepositoryLocationException {
        // Builds main folder/model class, for example main folder/"Custom" for custom deployments
        // or main folder/process key for Auto Model ones.
        return new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER).buildFromParentLocation(modelFolder, getModelClass());
    }

    /**
     * Returns true if the model is a custom model
     *
     * @return True if the model is a custom model
     */
    public boolean isCustom() {
        return MODEL_CLASS_CUSTOM.equals(getModelClass());
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Deletes the model from the repository. Calls deployment.checkIfModelsExist().
     *
     * @throws RepositoryException If model belongs to a repository and the operation failed on the repository.
     */
    public void delete() throws RepositoryException {
        // Removes the whole main folder, including settings and artifacts, when it can be located.
        Folder modFolder = modelFolder.locateFolder();
        if (modFolder != null) {
            modFolder.delete();
        }
        // Only deployments that are monitoring have logging tables to clean; any Throwable there
        // is logged so the deployment check below still runs.
        if (getDeployment().getDeploymentLocation().isMonitoring()) {
            try {
                MDMLogging.getInstance().removeModel(this);
            } catch (Throwable e) {
                LogService.getRoot().log(Level.WARNING, "Cannot delete deployed model from logging tables: " + e.getMessage(), e);
            }
        }
        // Lets the deployment react once this model is gone.
        deployment.checkIfModelsExist();
    }

    /**
     * Returns null when no simulator entry exists or it holds null. Otherwise the display flags
     * are switched off, the class of interest is set only for Auto Model models (custom ones have
     * no analytics process), and weights from loadWeights are applied when available.
     */
    public ModelSimulatorIOObject loadSimulator() throws RepositoryException, MalformedRepositoryLocationException {
        RepositoryLocation simLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                .buildFromParentLocation(getModelFolder(), AnalyticsProcessResultHandlerPredict.ResultNames.MODEL_SIMULATOR.getResultAnnotation());
        IOObjectEntry simEntry = (IOObjectEntry) simLoc.locateData();
        ModelSimulatorIOObject modelSimulatorIOObject = null;
        if (simEntry != null) {
            modelSimulatorIOObject = (ModelSimulatorIOObject) simEntry.retrieveData(null);
            if (modelSimulatorIOObject != null) {
                AnalyticsProcess owner = loadAnalyticsProcess();
                modelSimulatorIOObject.setShowTestDataResults(false);
                modelSimulatorIOObject.setShowPanelHeaders(false);
                modelSimulatorIOObject.setShowInterpretation(false);
                if (owner != null) {
                    modelSimulatorIOObject.setClassOfInterest(owner.getClassOfInterest());
                }
                AttributeWeights modelSpecificWeightsIOObject = loadWeights();
                if (modelSpecificWeightsIOObject != null) {
                    modelSimulatorIOObject.setGlobalWeights(modelSpecificWeightsIOObject);
                }
            }
        }
        return modelSimulatorIOObject;
    }

    /**
     * Stored weights take priority; an absent entry or a null object falls back to weights
     * computed from the production statistics, which may itself be null.
     */
    public AttributeWeights loadWeights() throws RepositoryException, MalformedRepositoryLocationException {
        RepositoryLocation weightsLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                .buildFromParentLocation(getModelFolder(), AnalyticsProcessResultHandlerPredict.ResultNames.WEIGHTS.getResultAnnotation());
        IOObjectEntry weightsEntry = (IOObjectEntry) weightsLoc.locateData();
        if (weightsEntry != null) {
            AttributeWeights weightsObject = (AttributeWeights) weightsEntry.retrieveData(null);
            if (weightsObject == null) {
                return createWeightsFromStatistics();
            }
            return weightsObject;
        } else {
            return createWeightsFromStatistics();
        }
    }

    /**
     * If no weights are stored, create weights dynamically from statistics.
     *
     * @return Weights based on the results
     * @throws RepositoryException                   In case of a problem with the repository
     * @throws MalformedRepositoryLocationException  In case of a problem with a repository location
     */
    private AttributeWeights createWeightsFromStatistics() throws RepositoryException, MalformedRepositoryLocationException {
        // Reads the stored production statistics and returns null if they are missing.
        RepositoryLocation statisticsLoc = new RepositoryLocationBuilder()
                .withExpectedDataEntryType(IOObjectEntry.class)
                .buildFromParentLocation(getModelFolder(), AnalyticsProcessResultHandlerPredict.ResultNames.PRODUCTION_STATISTICS.getResultAnnotation());
        IOObjectEntry statisticsEntry = (IOObjectEntry) statisticsLoc.locateData();
        if (statisticsEntry != null) {
            StatisticsIOObject statisticsIOObject = (StatisticsIOObject) statisticsEntry.retrieveData(null);
            if (statisticsIOObject != null) {
                PreparationStatistics statistics = statisticsIOObject.getStatistics();
                AttributeWeights weights = new AttributeWeights();
                // Each known attribute except the label gets the absolute value of its correlation
                // as weight, so correlations of -0.8 and 0.8 both give 0.8.
                for (String attName : statistics.getKnownAttributes().keySet()) {
                    if (!attName.equals(getLabelName())) {
                        double correlation = statistics.getQualityMeasurementsHandler().getCorrelation(attName);
                        weights.setWeight(attName, Math.abs(correlation));
                    }
                }
                return weights;
            }
        }
        return null;
    }

    /**
     * Looks first for a separately stored cost matrix in the model-class folder, then for one
     * inside a cost-sensitive production model, and returns null when neither exists.
     */
    public CostMatrix loadCostMatrix() throws RepositoryException, MalformedRepositoryLocationException {
        RepositoryLocation costMatrixLoc = new RepositoryLocationBuilder()
                .withExpectedDataEntryType(IOObjectEntry.class).buildFromParentLocation(getModelFolder(), COST_MATRIX_REPO_NAME);
        IOObjectEntry costMatrixEntry = (IOObjectEntry) costMatrixLoc.locateData();
        if (costMatrixEntry != null) {
            CostMatrixIOObject costMatrixIOObject = (CostMatrixIOObject) costMatrixEntry.retrieveData(null);
            if (costMatrixIOObject != null) {
                return costMatrixIOObject.getCostMatrix();
            }
        }

        com.solrevex.operator.Model productionModel = loadProductionModel();
        if (productionModel != null) {
            if (productionModel instanceof CostSensitiveModel) {
                CostSensitiveModel costSensitiveModel = (CostSensitiveModel) productionModel;
                return costSensitiveModel.getCostMatrix();
            }
        }

        return null;
    }

    /**
     * Returns null when the production model entry is absent; the cast fails if the entry holds
     * another object type.
     */
    public com.solrevex.operator.Model loadProductionModel() throws RepositoryException, MalformedRepositoryLocationException {
        RepositoryLocation modelLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                .buildFromParentLocation(getModelFolder(), AnalyticsProcessResultHandlerPredict.ResultNames.PRODUCTION_MODEL.getResultAnnotation());
        IOObjectEntry modelEntry = (IOObjectEntry) modelLoc.locateData();
        if (modelEntry != null) {
            return (com.solrevex.operator.Model) modelEntry.retrieveData(null);
        }
        return null;
    }

    /**
     * Loads input data for this model from repository.
     *
     * @return Loaded example set
     * @throws MalformedRepositoryLocationException
     * @throws RepositoryException
     */
    public ExampleSet loadInputData() throws MalformedRepositoryLocationException, RepositoryException {
        // The input data name is resolved against the main folder, not the model-class folder, and
        // null is returned when no name was recorded or no entry exists there.
        String inputDataName = settings.get(SETTING_INPUT_DATA, UNKNOWN);
        if (!UNKNOWN.equals(inputDataName)) {
            RepositoryLocation inputDataLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class).buildFromParentLocation(modelFolder, inputDataName);
            IOObjectEntry inputDataEntry = (IOObjectEntry) inputDataLocation.locateData();
            if (inputDataEntry != null) {
                // Stored data goes through BeltConversionTools so the caller gets an ExampleSet
                // whatever form the repository entry holds.
                return BeltConversionTools.asExampleSetOrNull(inputDataEntry.retrieveData(null));
            }
        }
        return null;
    }

    /**
     * Loads analytics process for this model. This information is taken from Auto Model results.
     * If the model was deployed via custom deployment, null is returned.
     *
     * @return Analytics process object to represent model settings
     */
    private AnalyticsProcess loadAnalyticsProcess() {
        // Custom deployments have no Auto Model results, so nothing is loaded for them.
        if (MODEL_CLASS_CUSTOM.equals(getModelClass())) {
            return null;
        }

        AnalyticsProcess analyticsProcess = null;
        String keyFromClass = getModelClass();
        try {
            // Scans the Auto Model results in the main folder and keeps the first process whose
            // key equals the model class; no match leaves null.
            AutoModelResults autoModelResults = ResultPersistence.loadAutoModelResults(modelFolder);
            List<AnalyticsProcess> allProcesses = autoModelResults.getAnalyticsProcesses();
            for (AnalyticsProcess ap : allProcesses) {
                if (ap.getKey().equals(keyFromClass)) {
                    analyticsProcess = ap;
                    break;
                }
            }
        } catch (MalformedRepositoryLocationException | RepositoryException e) {
            // Repository errors are logged and turned into a null result instead of being thrown.
            LogService.getRoot().log(Level.WARNING, "Cannot load auto model process from repository: " + e.getMessage(), e);
        }
        return analyticsProcess;
    }

    /**
     * Loads modeling process. This information is taken from Auto Model results.
     * If this information is not available, null is returned.
     *
     * @return Modeling process that generated model, or null
     */
    public com.solrevex.Process loadProcess() {
        AnalyticsProcess analyticsProcess = loadAnalyticsProcess();
        com.solrevex.Process process = null;
        if (analyticsProcess != null) {
            try {
                // The generating process is looked up as "<process key>/process" under the main
                // folder.
                RepositoryLocation processLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(ProcessEntry.class).buildFromParentLocation(modelFolder, analyticsProcess.getKey() + "/process");
                ProcessEntry processEntry = (ProcessEntry) processLocation.locateData();
                if (processEntry != null) {
                    String processXML = processEntry.retrieveXML();
                    process = new com.solrevex.Process(processXML, com.solrevex.Process.NO_ENCRYPTION);
                    // Marks the process as Auto Model generated before returning it.
                    ProcessOriginProcessXMLFilter.setProcessOriginState(process, ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_AUTOMODEL);
                }
            } catch (RepositoryException | MalformedRepositoryLocationException | XMLException | IOException e) {
                LogService.getRoot().log(Level.WARNING, "Cannot load auto model process from repository: " + e.getMessage(), e);
            }
        }
        return process;
    }

    /**
     * Loads all modeling result objects.
     *
     * @return all loaded result objects
     * @throws MalformedRepositoryLocationException If generated location is malformed
     * @throws RepositoryException                  If something goes wrong with repository
     */
    public IOContainer loadResults() throws MalformedRepositoryLocationException, RepositoryException {
        // Collects every IOObjectEntry in the model-class folder and skips other entry kinds.
        IOContainer results = new IOContainer();
        Folder artifactsFolder = getModelFolder().locateFolder();
        for (DataEntry dataEntry : artifactsFolder.getDataEntries()) {
            if (dataEntry instanceof IOObjectEntry) {
                IOObject ioObject = ((IOObjectEntry) dataEntry).retrieveData(null);
                // Tags each object with an "AMResult" annotation holding its entry name, so
                // callers can tell the results apart.
                ioObject.getAnnotations().setAnnotation("AMResult", dataEntry.getName());
                // append returns a container, so the result is reassigned on every step.
                results = results.append(ioObject);
            }
        }
        return results;
    }

    /**
     * Retrieve scoring process, or null if unavailable.
     *
     * @param scoringType type of scoring process to load
     * @return scoring process or null if unavailable
     */
    public com.solrevex.Process getScoringProcess(AnalyticsProcess.ScoringType scoringType) {
        try {
            // Resolves the same model-class folder as getModelFolder, but inside the try so that a
            // malformed location ends in a logged null.
            RepositoryLocation actualModelFolder = new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER).buildFromParentLocation(modelFolder, getModelClass());
            RepositoryLocation scoringProcessLocation = new RepositoryLocationBuilder().withExpectedDataEntryType(ProcessEntry.class).buildFromParentLocation(actualModelFolder, scoringType.getProcessName());
            ProcessEntry scoringProcessEntry = (ProcessEntry) scoringProcessLocation.locateData();
            // A missing scoring process is a normal case and returns null without logging.
            if (scoringProcessEntry == null) {
                return null;
            }
            String scoringProcessXML = scoringProcessEntry.retrieveXML();
            com.solrevex.Process process = new com.solrevex.Process(scoringProcessXML, com.solrevex.Process.NO_ENCRYPTION);
            // Marks the loaded scoring process as generated by the model operations code.
            ProcessOriginProcessXMLFilter.setProcessOriginState(process, ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_MODELOPS);
            return process;
        } catch (MalformedRepositoryLocationException | RepositoryException | XMLException | IOException e) {
            LogService.getRoot().log(Level.WARNING, "Cannot load scoring process (type: " + scoringType + ") for model " + getName() + ": " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Gets the class names of all classes in your label attribute.
     *
     * @return all class names
     */

    SortedSet<String> getClassNames() {
        // Returns null when no class list was stored, which covers regression models and
        // classification data with no non-missing label values.
        String classNamesString = settings.get(SETTING_CLASS_NAMES, UNKNOWN);
        if (UNKNOWN.equals(classNamesString)) {
            return null;
        }
        // Reverses the joining done during creation; for example, a stored "no", separator, "yes"
        // gives the sorted set {no, yes}.
        String[] classNamesArray = classNamesString.split(COLUMN_SEPARATOR);
        SortedSet<String> result = new TreeSet<>();
        Collections.addAll(result, classNamesArray);
        return result;
    }

    @Override
    public String toString() {
        // For example "Churn(/path/to/folder)" for a model named Churn.
        return name + "(" + modelFolder + ")";
    }

    /**
     * Copies deployed model repository entries to its main folder.
     *
     * @param deploymentComponents components of the model process
     */
    private void copyModelRepositoryEntries(DeploymentComponents deploymentComponents)
            throws RepositoryException, MalformedRepositoryLocationException, XMLException, IOException {

        // Stores all deployment results under the main folder first; loadInputData below reads the
        // input data entry from there.
        ResultsStorer resultsStorer = new ResultsStorer();
        resultsStorer.addResults(deploymentComponents.getAnalyticsProcess(), deploymentComponents.getAllResults());
        resultsStorer.store(deploymentComponents.getProcessModel(), modelFolder, false);

        ExampleSet inputData = loadInputData();
        String labelName = deploymentComponents.getProcessModel().getLabelName();
        SortedSet<String> classNames = null;

        // A cost matrix is stored in the model-class folder under "Cost Matrix", where
        // loadCostMatrix looks for it, and its classes become the class list.
        CostMatrix costMatrix = deploymentComponents.getProcessModel().getCostMatrix();
        if (costMatrix != null) {
            CostMatrixIOObject costMatrixIOObject = new CostMatrixIOObject(costMatrix);
            RepositoryLocation costMatrixLoc = null;
            try {
                costMatrixLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class).buildFromAbsoluteLocation(getModelFolder().getAbsoluteLocation() + "/" + COST_MATRIX_REPO_NAME);
            } catch (MalformedRepositoryLocationException e) {
                LogService.getRoot().log(Level.WARNING, "Cannot create repository location for cost matrix: " + e.getMessage(), e);
            }

            if (costMatrixLoc != null) {
                RepositoryManager.getInstance(null).store(costMatrixIOObject, costMatrixLoc, null, null);
            }
            classNames = new TreeSet<>(costMatrix.getClasses());
        } else {
            // Without a cost matrix, a classification model collects the distinct non-missing
            // label values from the input data into a sorted set, so duplicate labels are kept
            // once.
            if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deploymentComponents.getAnalyticsProcess().getProcessType()) && labelName != null) {
                Attribute label = inputData.getAttributes().get(labelName);
                if (label != null) {
                    classNames = new TreeSet<>();
                    for (Example example : inputData) {
                        double labelValue = example.getValue(label);
                        if (!Double.isNaN(labelValue)) {
                            classNames.add(example.getValueAsString(label));
                        }
                    }
                }
            }
        }

        // An empty or null set writes nothing, so getClassNames then reports null rather than an
        // empty set.
        if (classNames != null && classNames.size() > 0) {
            StringBuilder classNameBuilder = new StringBuilder();
            boolean first = true;
            for (String className : classNames) {
                if (!first) {
                    classNameBuilder.append(COLUMN_SEPARATOR);
                }
                classNameBuilder.append(className);
                first = false;
            }
            settings.put(SETTING_CLASS_NAMES, classNameBuilder.toString());
        }

        // The hash is taken over the input data schema plus label and classes, and is computed
        // even when no class names were found.
        int hashCode = getDataHashCode(inputData, labelName, classNames);
        settings.put(SETTING_INPUT_DATA_HASH_CODE, hashCode);

        IOContainer results = deploymentComponents.getAllResults();
        PerformanceVector performanceVector = null;
        try {
            // A missing performance vector is only logged; the error settings then stay unset and
            // their getters return NaN.
            performanceVector = results.get(PerformanceVector.class);
        } catch (MissingIOObjectException e) {
            LogService.getRoot().log(Level.WARNING, "Cannot find performance vector containing training data in deployment components: " + e.getMessage(), e);
        }

        if (performanceVector != null) {
            double error = Double.NaN;
            double stdDev = Double.NaN;
            // For classification the first criterion is read as a score, so its macro average is
            // turned into an error; a value of 0.85 gives an error of 0.15.
            if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deploymentComponents.getAnalyticsProcess().getProcessType())) {
                PerformanceCriterion pc = performanceVector.getCriterion(0);
                if (pc != null) {
                    double value = pc.getMakroAverage();
                    error = 1.0 - value;
                    stdDev = pc.getMakroStandardDeviation();
                }
            } else {
                // Other model types look up the lenient relative error criterion by name and use
                // its macro average directly as the error.
                LenientRelativeError relErrorPC = new LenientRelativeError();
                PerformanceCriterion pc = performanceVector.getCriterion(relErrorPC.getName());
                if (pc != null) {
                    error = pc.getMakroAverage();
                    stdDev = pc.getMakroStandardDeviation();
                }
            }
            // NaN is stored when no matching criterion was found.
            settings.put(SETTING_PREDEPLOYMENT_ERROR, error);
            settings.put(SETTING_PREDEPLOYMENT_STD_DEV, stdDev);
        }
    }

    /**
     * Copies custom deployed model repository entries to its main folder.
     *
     * @param customDeployment custom deployment component
     */

    private void copyModelRepositoryEntries(CustomDeployment customDeployment) throws RepositoryException, MalformedRepositoryLocationException {
        // Copies the custom deployment's data entry into the main folder; its name matches
        // SETTING_INPUT_DATA written by the constructor.
        RepositoryManager.getInstance(null).copy(customDeployment.getDataLocation(), modelFolder.locateFolder(), null, true, null);
        RepositoryLocation newDataCopy = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class).buildFromAbsoluteLocation(modelFolder.getAbsoluteLocation() + "/" + customDeployment.getDataLocation().getName());
        newDataCopy.locateData();
        ExampleSet data = customDeployment.getData();
        String labelName = customDeployment.getLabelName();
        // The named attribute is made the label before the artifacts are stored.
        data.getAttributes().setLabel(data.getAttributes().get(labelName));
        customDeployment.storeArtifacts(getModelFolder(), data);

        SortedSet<String> classNames = null;
        // Same class-list rule as for Auto Model deployments, except that classification is
        // decided by the deployment's model type and the values come from the custom data.
        CostMatrix costMatrix = customDeployment.getCostMatrix();
        if (costMatrix != null) {
            classNames = new TreeSet<>(costMatrix.getClasses());
        } else {
            if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(customDeployment.getDeployment().getModelType()) && labelName != null) {
                Attribute label = data.getAttributes().get(labelName);
                if (label != null) {
                    classNames = new TreeSet<>();
                    for (Example example : data) {
                        double labelValue = example.getValue(label);
                        if (!Double.isNaN(labelValue)) {
                            classNames.add(example.getValueAsString(label));
                        }
                    }
                }
            }
        }
        // Joined with COLUMN_SEPARATOR in sorted order, so getClassNames can split it back.
        if (classNames != null && classNames.size() > 0) {
            StringBuilder classNameBuilder = new StringBuilder();
            boolean first = true;
            for (String className : classNames) {
                if (!first) {
                    classNameBuilder.append(COLUMN_SEPARATOR);
                }
                classNameBuilder.append(className);
                first = false;
            }
            settings.put(SETTING_CLASS_NAMES, classNameBuilder.toString());
        }

        int hashCode = getDataHashCode(data, labelName, classNames);
        settings.put(SETTING_INPUT_DATA_HASH_CODE, hashCode);
        // Error figures come straight from the custom deployment instead of a performance vector.
        settings.put(SETTING_PREDEPLOYMENT_ERROR, customDeployment.getError());
        settings.put(SETTING_PREDEPLOYMENT_STD_DEV, customDeployment.getErrorStdDev());
    }

    /**
     * Copies repository entries of the original model to its main folder.
     *
     * @param original original model
     */
    private void copyModelRepositoryEntries(Model original) throws RepositoryException, MalformedRepositoryLocationException, XMLException, IOException {
        // Copies into this model's main folder, which must already exist for locateFolder to find
        // it.
        Folder targetFolder = getMainFolder().locateFolder();

        // Auto Model results
        if (!original.isCustom()) {
            // Only Auto Model models have an "Auto Model Results" entry; loadAnalyticsProcess
            // reads it from the main folder.
            RepositoryLocation autoModelResultsLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                    .buildFromParentLocation(original.getMainFolder(), "Auto Model Results");
            RepositoryManager.getInstance(null).copy(autoModelResultsLoc, targetFolder, null);
        }

        // input data
        RepositoryLocation inputDataLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
                .buildFromParentLocation(original.getMainFolder(), original.getSettings().get(SETTING_INPUT_DATA, ""));
        RepositoryManager.getInstance(null).copy(inputDataLoc, targetFolder, null);

        // model class folder
        RepositoryManager.getInstance(null).copy(original.getModelFolder(), targetFolder, null);

        // update logging parameters
        WebServicesHandler.updateLoggingParameters(this);
    }


    /**
     * Builds a string from the sorted attribute names, each followed by its type, then the label
     * name and the sorted class names, and returns its String.hashCode. Sorting makes the result
     * independent of attribute order; for attributes age (numerical) and color (nominal), label
     * "color" and classes {blue, red}, the string is "agenumericalcolornominalcolorbluered".
     */
    private int getDataHashCode(ExampleSet inputData, String labelName, SortedSet<String> classNames) {
        SortedSet<String> attributeNames = new TreeSet<>();
        Map<String, String> attributeTypes = new HashMap<>();
        Iterator<Attribute> attributeIterator = inputData.getAttributes().allAttributes();
        while (attributeIterator.hasNext()) {
            Attribute attribute = attributeIterator.next();
            String name = attribute.getName();
            attributeNames.add(name);
            // Types are tested in a fixed order: nominal, then numerical, then date, with
            // "unknown" for anything else.
            if (attribute.isNominal()) {
                attributeTypes.put(name, "nominal");
            } else {
                if (attribute.isNumerical()) {
                    attributeTypes.put(name, "numerical");
                } else {
                    if (attribute.isDateTime()) {
                        attributeTypes.put(name, "date");
                    } else {
                        attributeTypes.put(name, "unknown");
                    }
                }
            }
        }
        StringBuilder hashBuilder = new StringBuilder();
        for (String name : attributeNames) {
            hashBuilder.append(name);
            hashBuilder.append(attributeTypes.get(name));
        }
        // A null label or class list adds nothing, so such data hashes on its attributes alone.
        if (labelName != null) {
            hashBuilder.append(labelName);
        }
        if (classNames != null) {
            for (String className : classNames) {
                hashBuilder.append(className);
            }
        }
        return hashBuilder.toString().hashCode();
    }

    /**
     * Loads model from settings file's parameters.
     *
     * @param modelFolder repository folder where the model is stored
     * @return Model object
     */
    static Model loadModel(Deployment deployment, RepositoryLocation modelFolder) {
        // Entry point for restoring a model from an existing folder; it only reads the settings
        // and copies nothing.
        return new Model(deployment, modelFolder);
    }
}
