/*
 * Holds the choices a user makes in the model wizard as mutable fields, with plain getters and
 * setters that do no validation. The nested enums give each choice a display label through
 * toString and, for some, a numeric setting or capability flags. logAllUsageStats reads nearly
 * every field and sends one "key=value" string per setting to UsageStatistics, so the fields it
 * dereferences must be set before it is called. The remote repository and the server storage
 * location are kept as strings and are resolved into repository objects only when their getters
 * are called; on failure those getters return null.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.internal.remote.RemoteRepository;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Keeps all the variable data regarding the settings created by the user in model wizard.
 */
public class ModelWizardProcessModel implements Serializable {

	private static final long serialVersionUID = -357867073361567671L;

	public static final String MODEL_PARAMETER_AUTO = "auto";

	public static final String MODEL_PARAMETER_MAX_DEPTH = "max_depth";
	public static final String MODEL_PARAMETER_NO_TREES = "no_trees";
	public static final String MODEL_PARAMETER_LEARNING_RATE = "learning_rate";

	public static final String MODEL_PARAMETER_REGULARIZATION = "regularization";

	public static final String MODEL_PARAMETER_P_VALUES = "p_values";

	public static final String MODEL_PARAMETER_SEGMENTS = "segments";

	public static final String MODEL_PARAMETER_MAX_SEGMENTS = "max segments";

	public static final String MODEL_PARAMETER_OUTLIER_PERCENTAGE = "percentage";

	/**
	 * toString returns the display label, so string concatenation such as "execution_location=" +
	 * executionLocation in logAllUsageStats writes "Local" or "Server", not the constant name.
	 */
	public enum ExecutionLocationType {

		LOCAL("Local"), SERVER("Server");

		private String name;

		ExecutionLocationType(String type) {
			name = type;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Each constant only carries a display label. The number of classes to build is held
	 * separately in numberOfDiscretizedClasses.
	 */
	public enum DiscretizationType {

		BINNING("Equal Ranges"), FREQUENCY("Equal Sizes");

		private String name;

		DiscretizationType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * balanceValue rises from 0.5 for SIMPLE to 1 for ACCURATE. The label, not the number, appears
	 * in the usage log, for example "accuracy_balance=Balanced".
	 */
	public enum AccuracyComplexityBalance {

		SIMPLE("Simple", .5), BALANCED("Balanced", .75), ACCURATE("Accurate", 1);

		private String name;
		private double balanceValue;

		AccuracyComplexityBalance(String name, double balanceValue) {
			this.name = name;
			this.balanceValue = balanceValue;
		}

		public double getBalanceValue() {
			return balanceValue;
		}

		@Override
		public String toString() {
			return name;
		}

	}

	/**
	 * maximumComplexity grows with the level: 2 for LOW, 3 for MEDIUM and 5 for HIGH.
	 * logAllUsageStats records only the label.
	 */
	public enum FunctionComplexityLevel {

		LOW("Low", 2), MEDIUM("Medium", 3), HIGH("High", 5);

		private String name;
		private int maximumComplexity;

		FunctionComplexityLevel(String name, int maximumComplexity) {
			this.name = name;
			this.maximumComplexity = maximumComplexity;
		}

		public int getMaximumComplexity() {
			return maximumComplexity;
		}

		@Override
		public String toString() {
			return name;
		}

	}

	/**
	 * balanceValue falls from 0.9 for SMALL to 0.1 for CLOSE_TO_ORIGINAL, which is the opposite
	 * direction to AccuracyComplexityBalance. logAllUsageStats does not record this setting.
	 */
	public enum UnsupervisedSimplicityBalance {

		SMALL("Small", 0.9), BALANCED("Balanced", 0.5), CLOSE_TO_ORIGINAL("Close to Original", 0.1);

		private String name;
		private double balanceValue;

		UnsupervisedSimplicityBalance(String name, double balanceValue) {
			this.name = name;
			this.balanceValue = balanceValue;
		}

		public double getBalanceValue() {
			return balanceValue;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The constructor arguments are, in order: display label, process abbreviation,
	 * machine-learning flag, H2O flag and numerical-attributes flag. The first nine constants are
	 * not machine-learning models and have a null abbreviation, and so do the clustering and
	 * outlier types. Classification and regression variants share both labels and abbreviations;
	 * for example, both decision trees are "Decision Tree"/"dt". Anything keyed on toString or
	 * getProcessAbbreviation therefore cannot tell the two tasks apart.
	 */
	public enum ModelType {

		DATA("Data", null, false, false, false), NOMINAL_COLUMNS("Remove Too Many Values", null, false, false, false),
		DATE_HANDLING("Handle Dates / Time", null, false, false, false),
		TEXT_HANDLING("Handle Text", null, false, false, false),
		FEATURE_ENGINEERING("Feature Engineering", null, false, false, false),
		UNSUPERVISED_FEATURE_ENGINEERING("Unsupervised Feature Engineering", null, false, false, false),
		/**
		 * CORRELATIONS and WEIGHTS are not machine-learning models, yet they are the only
		 * non-model entries flagged as needing numerical attributes.
		 */
		CORRELATIONS("Correlations", null, false, false, true),
		WEIGHTS("Weights", null, false, false, true),
		EXPLAIN_PREDICTIONS("Explain Predictions", null, false, false, false),

		CLASSIFICATION_NB("Naive Bayes", "nb", true, false, false),
		CLASSIFICATION_DT("Decision Tree", "dt", true, false, false),
		CLASSIFICATION_GLM("Generalized Linear Model", "glm", true, true, false),
		CLASSIFICATION_LR("Logistic Regression", "lr", true, true, false),
		/**
		 * Among the classification types, only FLM and SVM need numerical attributes. GLM, LR, DL
		 * and GBT are the ones flagged as using H2O.
		 */
		CLASSIFICATION_FLM("Fast Large Margin", "flm", true, false, true),
		CLASSIFICATION_DL("Deep Learning", "dl", true, true, false),
		CLASSIFICATION_RF("Random Forest", "rf", true, false, false),
		CLASSIFICATION_GBT("Gradient Boosted Trees", "gbt", true, true, false),
		CLASSIFICATION_SVM("Support Vector Machine", "svm", true, false, true),

		REGRESSION_GLM("Generalized Linear Model", "glm", true, true, false),
		REGRESSION_DL("Deep Learning", "dl", true, true, false),
		REGRESSION_DT("Decision Tree", "dt", true, false, false),
		REGRESSION_RF("Random Forest", "rf", true, false, false),
		REGRESSION_GBT("Gradient Boosted Trees", "gbt", true, true, false),
		REGRESSION_SVM("Support Vector Machine", "svm", true, false, true),

		/**
		 * Clustering and outlier types count as machine-learning models and all need numerical
		 * attributes, but none has a process abbreviation or uses H2O.
		 */
		CLUSTERING_K_MEANS("k-Means", null, true, false, true),
		CLUSTERING_X_MEANS("x-Means", null, true, false, true),

		OUTLIERS_DISTANCE("Distance-based Outliers", null, true, false, true),
		OUTLIERS_LOF("Local Outlier Factors", null, true, false, true);

		private String name;

		private String processAbbreviation;
		private boolean machineLearningModel;
		private boolean usesH2O;
		private boolean needsNumericalAttributes;

		ModelType(String name, String processAbbreviation, boolean machineLearningModel, boolean usesH2O,
				boolean needsNumericalAttributes) {
			this.name = name;
			this.processAbbreviation = processAbbreviation;
			this.machineLearningModel = machineLearningModel;
			this.usesH2O = usesH2O;
			this.needsNumericalAttributes = needsNumericalAttributes;
		}

		public String getProcessAbbreviation() {
			return processAbbreviation;
		}

		public boolean isMachineLearningModel() {
			return machineLearningModel;
		}

		public boolean isUsingH2O() {
			return usesH2O;
		}

		public boolean isNeedingNumericalAttributes() {
			return needsNumericalAttributes;
		}

		@Override
		public String toString() {
			return name;
		}

	}

	// data
	private String repositoryLocation;
	private ExampleSet exampleSet;
	private String dataName;
	/**
	 * taskType must be non-null before logAllUsageStats runs, because that method calls name() on
	 * it.
	 */
	private TaskPanel.TaskType taskType;
	private String labelName;
	private boolean hasMissingLabels;

	// determine label
	private boolean discretizeLabel;
	private DiscretizationType discretizationType;
	private int numberOfDiscretizedClasses;

	private boolean mapLabel;
	private Map<String, String> classMapping;

	private boolean positiveClassDefined;
	private String positiveClass;
	private String negativeClass;


	/**
	 * A non-null matrix whose isInitialCosts() is true is logged as "cost_matrix_define=false",
	 * the same as having no matrix.
	 */
	private CostMatrix costMatrix;

	// attribute selection and cleansing
	private Map<String, Boolean> attributeSelection;
	private Collection<String> selectedDateAttributes;
	private Collection<String> autoIdentifiedTextAttributes;
	/**
	 * A non-empty collection here is what makes isExtractTextInformation return true; no separate
	 * flag is stored for it.
	 */
	private Collection<String> selectedTextAttributes;


	// nominal columns
	private boolean removeNominalWithTooManyValues = true;
	/**
	 * Nominal attributes with too many values are removed by default, with a default limit of 50
	 * distinct values.
	 */
	private int maximumNumberOfValues = 50; // default value set here

	// data properties
	private boolean extractDateInformation;
	private int numberOfExtractedTextFeatures;
	private boolean addSentimentColumn;
	private boolean addLanguageColumn;

	// feature engineering
	private boolean featureSelection;
	private boolean featureGeneration;
	private int additionalMinutesForFeatureEngineering;

	// parameters
	private AccuracyComplexityBalance accuracyBalance;
	private FunctionComplexityLevel functionComplexity;

	// unsupervised parameters
	private UnsupervisedSimplicityBalance simplicityBalance;

	// model information
	private boolean calculateCorrelations;
	private boolean calculateWeights;
	private boolean explainPredictions;
	/**
	 * logAllUsageStats iterates this list, so it must be non-null. When it is non-empty,
	 * modelParameters must be non-null too.
	 */
	private List<ModelType> modelTypes;
	private Map<ModelType, Map<String, String>> modelParameters;

	// execution
	private ExecutionLocationType executionLocation = ExecutionLocationType.LOCAL;

	// server execution
	private String remoteRepository;
	private String serverStorageLocation;
	private String remoteQueueName;

	/**
	 * Logs all the model wizard usage stats for the given keys.
	 *
	 * @param usageStatsKey
	 * 		The key for which to log the usage stats
	 * @param additionalLogs
	 * 		optional additional strings to log
	 */
	public void logAllUsageStats(final UsageStatistics usageStatsKey, final String... additionalLogs) {
		// Every entry is sent under the same usageStatsKey. Only the "key=value" text tells the
		// entries apart.
		UsageStatistics.logAutoModelAction(usageStatsKey, "execution_location=" + executionLocation);

		// Counts the attributes whose selection flag is true. For example, a map of {a=true,
		// b=false, c=true} gives 2.
		int numberOfSelectedAttributes = 0;
		for (Boolean s : attributeSelection.values()) {
			if (s) {
				numberOfSelectedAttributes++;
			}
		}

		// The type stays "unknown" when there is no example set, no label name, no attribute with
		// that name, or a label that is neither nominal nor numerical.
		String labelValueType = "unknown";
		if (exampleSet != null) {
			if (labelName != null) {
				Attribute label = exampleSet.getAttributes().get(labelName);
				if (label != null) {
					if (label.isNominal()) {
						labelValueType = "nominal";
					} else if (label.isNumerical()) {
						labelValueType = "numerical";
					}
				}
			}
			// The example count is logged only when an example set is present; otherwise no
			// example_count entry is written at all.
			UsageStatistics.logAutoModelAction(usageStatsKey, "example_count=" + exampleSet.size());
		}

		UsageStatistics.logAutoModelAction(usageStatsKey, "attribute_count=" + numberOfSelectedAttributes);
		UsageStatistics.logAutoModelAction(usageStatsKey, "task_type=" + taskType.name());
		UsageStatistics.logAutoModelAction(usageStatsKey, "label_type=" + labelValueType);
		UsageStatistics.logAutoModelAction(usageStatsKey, "has_missing_labels=" + hasMissingLabels);

		UsageStatistics.logAutoModelAction(usageStatsKey, "discretize_label=" + discretizeLabel);
		UsageStatistics
				.logAutoModelAction(usageStatsKey, "number_of_discretized_classes=" + numberOfDiscretizedClasses);

		UsageStatistics.logAutoModelAction(usageStatsKey, "cost_matrix_define="
				+ (costMatrix != null && !costMatrix.isInitialCosts()));

		UsageStatistics.logAutoModelAction(usageStatsKey, "map_label=" + mapLabel);
		UsageStatistics.logAutoModelAction(usageStatsKey, "positive_class_defined=" + positiveClassDefined);
		// This is true when fewer attributes are selected than the example set holds. For example,
		// 8 selected out of 10 attributes gives "attributes_selected=true", while 10 out of 10
		// gives false.
		if (exampleSet != null) {
			UsageStatistics.logAutoModelAction(usageStatsKey, "attributes_selected="
					+ (numberOfSelectedAttributes < exampleSet.getAttributes().size()));
		}

		UsageStatistics
				.logAutoModelAction(usageStatsKey, "remove_too_many_nominals=" + removeNominalWithTooManyValues);
		UsageStatistics.logAutoModelAction(usageStatsKey, "maximum_nominal_values=" + maximumNumberOfValues);

		UsageStatistics.logAutoModelAction(usageStatsKey, "extract_date_information=" + extractDateInformation);
		// This value is derived from selectedTextAttributes, not read from a stored flag.
		UsageStatistics
				.logAutoModelAction(usageStatsKey, "extract_text_information=" + isExtractTextInformation());
		UsageStatistics.logAutoModelAction(usageStatsKey,
				"extract_text_number_columns=" + numberOfExtractedTextFeatures);

		UsageStatistics.logAutoModelAction(usageStatsKey, "feature_selection=" + featureSelection);
		UsageStatistics.logAutoModelAction(usageStatsKey, "feature_generation=" + featureGeneration);
		UsageStatistics.logAutoModelAction(usageStatsKey,
				"additional_minutes_fe=" + additionalMinutesForFeatureEngineering);

		// An unset balance or complexity is logged with an empty value, such as
		// "accuracy_balance=", rather than the word null.
		UsageStatistics.logAutoModelAction(usageStatsKey,
				"accuracy_balance=" + (accuracyBalance == null ? "" : accuracyBalance.toString()));
		UsageStatistics.logAutoModelAction(usageStatsKey,
				"function_complexity=" + (functionComplexity == null ? "" : functionComplexity.toString()));

		UsageStatistics.logAutoModelAction(usageStatsKey, "calculate_correlations=" + calculateCorrelations);
		UsageStatistics.logAutoModelAction(usageStatsKey, "calculate_weights=" + calculateWeights);
		UsageStatistics.logAutoModelAction(usageStatsKey, "explain_predictions=" + explainPredictions);

		// Each model logs "model_<label>=true", followed by one line per parameter. Since labels
		// repeat across tasks, a classification tree and a regression tree both log as
		// "model_Decision Tree".
		for (ModelType modelType : modelTypes) {
			UsageStatistics.logAutoModelAction(usageStatsKey, "model_" + modelType + "=true");

			// A model with no entry in modelParameters logs only its selection line.
			Map<String, String> singleModelParameters = modelParameters.get(modelType);
			if (singleModelParameters != null) {
				for (String key : singleModelParameters.keySet()) {
					UsageStatistics.logAutoModelAction(usageStatsKey,
							"model_" + modelType + "_parameter_" + key + "=" + singleModelParameters.get(key));
				}
			}
		}

		// Extra strings from the caller are logged last and verbatim, with no "key=" prefix added.
		for (String additionalLog : additionalLogs) {
			UsageStatistics.logAutoModelAction(usageStatsKey, additionalLog);
		}

	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getRepositoryLocation() {
		return repositoryLocation;
	}

	public void setRepositoryLocation(String repositoryLocation) {
		this.repositoryLocation = repositoryLocation;
	}

	public TaskPanel.TaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskPanel.TaskType taskType) {
		this.taskType = taskType;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public ExampleSet getExampleSet() {
		return exampleSet;
	}

	public void setExampleSet(ExampleSet exampleSet) {
		this.exampleSet = exampleSet;
	}

	public boolean isMissingLabels() {
		return hasMissingLabels;
	}

	public void setMissingLabels(boolean hasMissingLabels) {
		this.hasMissingLabels = hasMissingLabels;
	}

	public CostMatrix getCostMatrix() {
		return costMatrix;
	}

	public void setCostMatrix(CostMatrix costMatrix) {
		this.costMatrix = costMatrix;
	}

	public boolean isDiscretizeLabel() {
		return discretizeLabel;
	}

	public void setDiscretizeLabel(boolean discretizeLabel) {
		this.discretizeLabel = discretizeLabel;
	}

	public DiscretizationType getDiscretizationType() {
		return discretizationType;
	}

	public void setDiscretizationType(DiscretizationType discretizationType) {
		this.discretizationType = discretizationType;
	}

	public int getNumberOfDiscretizedClasses() {
		return numberOfDiscretizedClasses;
	}

	public void setNumberOfDiscretizedClasses(int numberOfDiscretizedClasses) {
		this.numberOfDiscretizedClasses = numberOfDiscretizedClasses;
	}

	public boolean isMapLabel() {
		return mapLabel;
	}

	public void setMapLabel(boolean mapLabel) {
		this.mapLabel = mapLabel;
	}

	public Map<String, String> getClassMapping() {
		return classMapping;
	}

	public void setClassMapping(Map<String, String> classMapping) {
		this.classMapping = classMapping;
	}

	public void setPositiveClassDefined(boolean positiveClassDefined) {
		this.positiveClassDefined = positiveClassDefined;
	}

	public boolean isPositiveClassDefined() {
		return positiveClassDefined;
	}

	public String getPositiveClass() {
		return positiveClass;
	}

	public void setPositiveClass(String positiveClass) {
		this.positiveClass = positiveClass;
	}

	public String getNegativeClass() {
		return negativeClass;
	}

	public void setNegativeClass(String negativeClass) {
		this.negativeClass = negativeClass;
	}

	public Map<String, Boolean> getAttributeSelection() {
		return attributeSelection;
	}

	public void setAttributeSelection(Map<String, Boolean> attributeSelection) {
		this.attributeSelection = attributeSelection;
	}

	public Collection<String> getSelectedDateAttributes() {
		return selectedDateAttributes;
	}

	public void setSelectedDateAttributes(Collection<String> selectedDateAttributes) {
		this.selectedDateAttributes = selectedDateAttributes;
	}

	public Collection<String> getAutoIdentifiedTextAttributes() {
		return autoIdentifiedTextAttributes;
	}

	public void setAutoIdentifiedTextAttributes(List<String> autoIdentifiedTextAttributes) {
		this.autoIdentifiedTextAttributes = autoIdentifiedTextAttributes;
	}

	public Collection<String> getSelectedTextAttributes() {
		return selectedTextAttributes;
	}

	public void setSelectedTextAttributes(Collection<String> selectedTextAttributes) {
		this.selectedTextAttributes = selectedTextAttributes;
	}

	public boolean isRemoveNominalWithTooManyValues() {
		return removeNominalWithTooManyValues;
	}

	public void setRemoveNominalWithTooManyValues(boolean removeNominalWithTooManyValues) {
		this.removeNominalWithTooManyValues = removeNominalWithTooManyValues;
	}

	public int getMaximumNumberOfValues() {
		return maximumNumberOfValues;
	}

	public void setMaximumNumberOfValues(int maximumNumberOfValues) {
		this.maximumNumberOfValues = maximumNumberOfValues;
	}

	public boolean isExtractDateInformation() {
		return extractDateInformation;
	}

	public void setExtractDateInformation(boolean extractDateInformation) {
		this.extractDateInformation = extractDateInformation;
	}

	/**
	 * Returns true only when selectedTextAttributes is non-null and holds at least one name. For
	 * example, two selected text columns give true, while null or an empty collection gives false.
	 */
	public boolean isExtractTextInformation() {
		return selectedTextAttributes != null && selectedTextAttributes.size() > 0;
	}

	public void setNumberOfExtractedTextFeatures(int numberOfExtractedTextFeatures) {
		this.numberOfExtractedTextFeatures = numberOfExtractedTextFeatures;
	}

	public int getNumberOfExtractedTextFeatures() {
		return numberOfExtractedTextFeatures;
	}

	public void setAddSentimentColumn(boolean addSentimentColumn) {
		this.addSentimentColumn = addSentimentColumn;
	}

	public boolean getAddSentimentColumn() {
		return addSentimentColumn;
	}

	public void setAddLanguageColumn(boolean addLanguageColumn) {
		this.addLanguageColumn = addLanguageColumn;
	}

	public boolean getAddLanguageColumn() {
		return addLanguageColumn;
	}

	public boolean isFeatureSelection() {
		return featureSelection;
	}

	public void setFeatureSelection(boolean featureSelection) {
		this.featureSelection = featureSelection;
	}

	public boolean isFeatureGeneration() {
		return featureGeneration;
	}

	public void setFeatureGeneration(boolean featureGeneration) {
		this.featureGeneration = featureGeneration;
	}

	public void setAdditionalMinutesForFeatureEngineering(int additionalMinutesForFeatureEngineering) {
		this.additionalMinutesForFeatureEngineering = additionalMinutesForFeatureEngineering;
	}

	public int getAdditionalMinutesForFeatureEngineering() {
		return additionalMinutesForFeatureEngineering;
	}

	public AccuracyComplexityBalance getAccuracyBalance() {
		return accuracyBalance;
	}

	public void setAccuracyBalance(AccuracyComplexityBalance accuracyBalance) {
		this.accuracyBalance = accuracyBalance;
	}

	public UnsupervisedSimplicityBalance getUnsupervisedSimplicityBalance() {
		return simplicityBalance;
	}

	public void setUnsupervisedSimplicityBalance(UnsupervisedSimplicityBalance simplicityBalance) {
		this.simplicityBalance = simplicityBalance;
	}

	public FunctionComplexityLevel getFunctionComplexity() {
		return functionComplexity;
	}

	public void setFunctionComplexity(FunctionComplexityLevel functionComplexity) {
		this.functionComplexity = functionComplexity;
	}

	public void setCalculateCorrelations(boolean calculateCorrelations) {
		this.calculateCorrelations = calculateCorrelations;
	}

	public boolean isCalculateCorrelations() {
		return calculateCorrelations;
	}

	public void setCalculateWeights(boolean calculateWeights) {
		this.calculateWeights = calculateWeights;
	}

	public boolean isCalculateWeights() {
		return calculateWeights;
	}

	public void setExplainPredictions(boolean explainPredictions) {
		this.explainPredictions = explainPredictions;
	}

	public boolean isExplainPredictions() {
		return explainPredictions;
	}

	public List<ModelType> getModelTypes() {
		return modelTypes;
	}

	public void setModelTypes(List<ModelType> modelTypes) {
		this.modelTypes = modelTypes;
	}

	public Map<ModelType, Map<String, String>> getModelParameters() {
		return modelParameters;
	}

	public void setModelParameters(Map<ModelType, Map<String, String>> modelParameters) {
		this.modelParameters = modelParameters;
	}

	public ExecutionLocationType getExecutionLocationType() {
		return executionLocation;
	}

	public void setExecutionLocationType(ExecutionLocationType executionLocation) {
		this.executionLocation = executionLocation;
	}

	/**
	 * Looks the name up through RepositoryManager on each call. It returns null when no name is
	 * set or when the lookup throws a RepositoryException. The cast expects the named repository
	 * to be a RemoteRepository.
	 */
	public RemoteRepository getRemoteRepository() {
		if (remoteRepository == null) {
			return null;
		}
		try {
			return (RemoteRepository) RepositoryManager.getInstance(null).getRepository(remoteRepository);
		} catch (RepositoryException e) {
			return null;
		}
	}

	public void setRemoteRepository(String remoteRepository) {
		this.remoteRepository = remoteRepository;
	}

	/**
	 * Builds a FOLDER-type location from the stored absolute path on each call. It returns null
	 * when no path is set or when the path is rejected as malformed.
	 */
	public RepositoryLocation getServerStorageLocation() {
		if (serverStorageLocation == null) {
			return null;
		}
		try {
			return new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER)
				.buildFromAbsoluteLocation(serverStorageLocation);
		} catch (MalformedRepositoryLocationException e) {
			return null;
		}
	}

	public void setServerStorageLocation(String serverStorageLocation) {
		this.serverStorageLocation = serverStorageLocation;
	}

	/**
	 * Unlike the other two server settings, the queue name is returned exactly as stored, without
	 * any lookup.
	 */
	public String getRemoteQueueName() {
		return remoteQueueName;
	}

	public void setRemoteQueueName(String remoteQueueName) {
		this.remoteQueueName = remoteQueueName;
	}


}
