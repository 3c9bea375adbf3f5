/*
 * Holds the inputs of a user-defined deployment and writes the repository artifacts that a
 * deployment needs. The inputs are the data and model locations, the loaded data and model, the
 * label name, error estimates and an optional cost matrix. deploy hands the instance to
 * PluginInitModelManagement through a ModelGeneratorCustom. storeArtifacts builds everything else
 * from a given example set and the held model: cleansing and feature models, statistics, the model
 * split into preprocessing and prediction parts, a simulator object, scoring processes, a one-row
 * sample and the cost matrix. Fields are assigned only in the constructor and never change
 * afterwards.
 */
package com.solrevex.extension.mdm.gui.deployment.custom;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.ModelGeneratorCustom;
import com.solrevex.extension.mdm.PluginInitModelManagement;
import com.solrevex.extension.mdm.operator.EmptyPreprocessingModel;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcessResultHandlerPredict;
import com.solrevex.extension.modelsimulator.operator.cleansing.KnownValuesModel;
import com.solrevex.extension.modelsimulator.operator.cleansing.MissingValuesPreprocessingModel;
import com.solrevex.extension.modelsimulator.operator.cleansing.StatisticsIOObject;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSet;
import com.solrevex.extension.modelsimulator.operator.feature_engineering.FeatureSetIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.CostMatrixIOObject;
import com.solrevex.extension.modelsimulator.operator.scoring.ModelSimulatorIOObject;
import com.solrevex.extension.modelsimulator.preparation.statistics.NumericalStatisticsHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.operator.GroupedModel;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Tools;
import com.solrevex.tools.XMLException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class CustomDeployment {

	/**
	 * Classpath folder that getScoringURL puts in front of each scoring process name.
	 */
	private static final String RESOURCE_PREFIX = "com/solrevex/extension/mdm/resources/processes/";

	// metadata
	private Deployment deployment;
	private String name;
	private String description;
	private RepositoryLocation dataLoc;
	private RepositoryLocation modelLoc;

	// data and model
	private ExampleSet data;
	private Model model;
	private String labelName;

	// accuracy
	private double error;
	private double errorStdDev;

	// costs
	private CostMatrix costMatrix;

	/**
	 * Package-private, so only code in this package creates instances. All eleven values are
	 * stored as given, with no null or range checks. costMatrix may be null; storeArtifacts then
	 * writes no cost matrix entry.
	 */
	CustomDeployment(Deployment deployment, String name, String description, RepositoryLocation dataLoc, RepositoryLocation modelLoc, ExampleSet data, Model model, String labelName, double error, double errorStdDev, CostMatrix costMatrix) {
		this.deployment = deployment;
		this.name = name;
		this.description = description;
		this.dataLoc = dataLoc;
		this.modelLoc = modelLoc;
		this.data = data;
		this.model = model;
		this.labelName = labelName;
		this.error = error;
		this.errorStdDev = errorStdDev;
		this.costMatrix = costMatrix;
	}

	public Deployment getDeployment() {
		return deployment;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public RepositoryLocation getDataLocation() {
		return dataLoc;
	}

	public RepositoryLocation getModelLocation() {
		return modelLoc;
	}

	public ExampleSet getData() {
		return data;
	}

	public Model getModel() {
		return model;
	}

	public double getError() {
		return error;
	}

	public double getErrorStdDev() {
		return errorStdDev;
	}

	public String getLabelName() {
		return labelName;
	}

	public CostMatrix getCostMatrix() {
		return costMatrix;
	}

	/**
	 * Wraps this instance in a ModelGeneratorCustom and passes it to the plugin's deploy call
	 * together with the held deployment; the third argument is passed as null.
	 */
	public void deploy() {
		PluginInitModelManagement.deploy(deployment, new ModelGeneratorCustom(this), null);
	}

	/**
	 * The data parameter shadows the data field, so every data-derived artifact is built from the
	 * argument, while the model and cost matrix come from the fields. A malformed location only
	 * logs a warning and skips that one artifact. A RepositoryException from store or folder
	 * creation propagates and stops all later writes, leaving earlier entries in place.
	 */
	public void storeArtifacts(RepositoryLocation modelFolder, ExampleSet data) throws RepositoryException, MalformedRepositoryLocationException {
		// A null result from locateFolder is taken to mean the folder does not exist yet, so the
		// whole path is created.
		Folder artifactsFolder = modelFolder.locateFolder();
		if (artifactsFolder == null) {
			artifactsFolder = modelFolder.createFoldersRecursively();
		}

		// Every artifact below follows this pattern: build an absolute location from the folder
		// path plus a fixed result name, then store only if the location was built.
		RepositoryLocation productionDataLoc = null;
		try {
			productionDataLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + AnalyticsProcessResultHandlerPredict.ResultNames.PRODUCTION_DATA.getResultAnnotation());
		} catch (MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create repository location for production data: " + e.getMessage(), e);
		}
		if (productionDataLoc != null) {
			RepositoryManager.getInstance(null).store(data, productionDataLoc, null, null);
		}

		// The known-values, missing-values and feature-set objects are all derived from the same
		// data argument.
		KnownValuesModel knownValuesModel = new KnownValuesModel(data);
		RepositoryLocation knownValuesLoc = null;
		try {
			knownValuesLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + AnalyticsProcessResultHandlerPredict.ResultNames.KNOWN_VALUES_PROCESSING.getResultAnnotation());
		} catch (MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create repository location for known values: " + e.getMessage(), e);
		}
		if (knownValuesLoc != null) {
			RepositoryManager.getInstance(null).store(knownValuesModel, knownValuesLoc, null, null);
		}

		MissingValuesPreprocessingModel missingValuesPreprocessingModel = new MissingValuesPreprocessingModel(data);
		RepositoryLocation missingValuesLoc = null;
		try {
			missingValuesLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + AnalyticsProcessResultHandlerPredict.ResultNames.MISSING_PROCESSING.getResultAnnotation());
		} catch (MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create repository location for missing values model: " + e.getMessage(), e);
		}
		if (missingValuesLoc != null) {
			RepositoryManager.getInstance(null).store(missingValuesPreprocessingModel, missingValuesLoc, null, null);
		}

		FeatureSet featureSet = new FeatureSet(data);
		// Statistics are recorded on the feature set before it is wrapped, so the wrapped object
		// holds the feature set with them already set.
		featureSet.storeStatistics(data);
		FeatureSetIOObject featureSetIOObject = new FeatureSetIOObject(featureSet, true);
		RepositoryLocation afeLoc = null;
		try {
			afeLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + AnalyticsProcessResultHandlerPredict.ResultNames.OPTIMAL_FEATURE_SET.getResultAnnotation());
		} catch (MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create repository location for AFE model: " + e.getMessage(), e);
		}
		if (afeLoc != null) {
			RepositoryManager.getInstance(null).store(featureSetIOObject, afeLoc, null, null);
		}

		// statistics of input data
		PreparationStatistics statistics = new PreparationStatistics(true);
		// These input-data statistics are reused later: as the prediction statistics for a plain
		// prediction model, inside the simulator object, and as the source of the one-row sample's
		// values.
		statistics.updateStatistics(data);
		RepositoryLocation statisticsLoc = null;
		try {
			statisticsLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + AnalyticsProcessResultHandlerPredict.ResultNames.PRODUCTION_STATISTICS.getResultAnnotation());
		} catch (MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create repository location for data statistics: " + e.getMessage(), e);
		}
		if (statisticsLoc != null) {
			StatisticsIOObject statisticsObject = new StatisticsIOObject(statistics);
			RepositoryManager.getInstance(null).store(statisticsObject, statisticsLoc, null, null);
		}

		// model, preprocessing model, statistics of preprocessed data
		PreparationStatistics predictionStatistics;
		// Splits the model into preprocessing and prediction parts. For a grouped model of three
		// models, indices 0 and 1 are applied in turn and collected into a new GroupedModel, and
		// index 2 must be a PredictionModel and becomes the production model. Any other model type
		// throws IllegalArgumentException after the data artifacts above have already been stored.
		if (model instanceof GroupedModel) {
			GroupedModel groupedModel = (GroupedModel) model;
			Model lastModel = groupedModel.getModel(groupedModel.getNumberOfModels() - 1);
			if (!(lastModel instanceof PredictionModel)) {
				throw new IllegalArgumentException("Only prediction models or grouped models consisting of preprocessing models and ending with a prediction model are supported for deployments.");
			}

			// Preprocessing steps run on a materialized in-memory copy, not on the data argument
			// itself.
			ExampleSet preprocessingSet = MaterializeDataInMemory.materializeExampleSet(data);
			GroupedModel preprocessingModel = new GroupedModel(data);

			for (int i = 0; i < groupedModel.getNumberOfModels() - 1; i++) {
				Model currentModel = groupedModel.getModel(i);
				// A failing step is logged and its output is lost, so later steps and the
				// statistics see the set from before that step. The model is still added to the
				// preprocessing group.
				try {
					preprocessingSet = currentModel.apply(preprocessingSet);
				} catch (OperatorException e) {
					LogService.getRoot().log(Level.WARNING, "Cannot apply pre-processing models from grouped models on data: " + e.getMessage(), e);
				}
				preprocessingModel.addModel(currentModel);
			}
			// Describes the data as the prediction model receives it, after every preprocessing
			// step has run.
			predictionStatistics = new PreparationStatistics(true);
			predictionStatistics.updateStatistics(preprocessingSet);

			// Stored under a literal name rather than a result annotation; both branches write an
			// entry at this same location.
			RepositoryLocation preprocessingModelLoc = null;
			try {
				preprocessingModelLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + "Preprocessing Model");
			} catch (MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot create repository location for preprocessing model: " + e.getMessage(), e);
			}
			if (preprocessingModelLoc != null) {
				RepositoryManager.getInstance(null).store(preprocessingModel, preprocessingModelLoc, null, null);
			}

			// This local modelLoc shadows the field of the same name; the field keeps the location
			// given at construction.
			RepositoryLocation modelLoc = null;
			try {
				modelLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + AnalyticsProcessResultHandlerPredict.ResultNames.PRODUCTION_MODEL.getResultAnnotation());
			} catch (MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot create repository location for production model: " + e.getMessage(), e);
			}
			if (modelLoc != null) {
				// Only the final prediction model is stored here; the steps before it live in the
				// preprocessing model.
				RepositoryManager.getInstance(null).store(lastModel, modelLoc, null, null);
			}
		} else if (model instanceof PredictionModel) {
			// store empty preprocessing model
			predictionStatistics = statistics;
			// Without preprocessing, the prediction statistics are the same object as the input
			// statistics. An empty preprocessing model fills the preprocessing slot, so this
			// branch writes the same entries as the grouped branch.
			EmptyPreprocessingModel emptyPreprocessingModel = new EmptyPreprocessingModel(data);

			RepositoryLocation preprocessingModelLoc = null;
			try {
				preprocessingModelLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + "Preprocessing Model");
			} catch (MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot create repository location for preprocessing model: " + e.getMessage(), e);
			}
			if (preprocessingModelLoc != null) {
				RepositoryManager.getInstance(null).store(emptyPreprocessingModel, preprocessingModelLoc, null, null);
			}

			RepositoryLocation modelLoc = null;
			try {
				modelLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + AnalyticsProcessResultHandlerPredict.ResultNames.PRODUCTION_MODEL.getResultAnnotation());
			} catch (MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot create repository location for production model: " + e.getMessage(), e);
			}
			if (modelLoc != null) {
				RepositoryManager.getInstance(null).store(model, modelLoc, null, null);
			}
		} else {
			throw new IllegalArgumentException("Only prediction models or grouped models consisting of preprocessing models and ending with a prediction model are supported for deployments.");
		}

		// predictionStatistics has been assigned in both branches that reach this point.
		RepositoryLocation predictionStatisticsLoc = null;
		try {
			predictionStatisticsLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + "Prediction Statistics");
		} catch (MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create repository location for prediction statistics: " + e.getMessage(), e);
		}
		if (predictionStatisticsLoc != null) {
			StatisticsIOObject predictionStatisticsObject = new StatisticsIOObject(predictionStatistics);
			RepositoryManager.getInstance(null).store(predictionStatisticsObject, predictionStatisticsLoc, null, null);
		}

		// The simulator object gets the full model, grouped or not, with the input statistics,
		// then the prediction statistics. Its third constructor argument is null.
		ModelSimulatorIOObject simulatorIOObject = new ModelSimulatorIOObject(model, statistics, null);
		simulatorIOObject.setPredictionStatistics(predictionStatistics);
		RepositoryLocation modelSimLoc = null;
		try {
			modelSimLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + AnalyticsProcessResultHandlerPredict.ResultNames.MODEL_SIMULATOR.getResultAnnotation());
		} catch (MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create repository location for model simulator: " + e.getMessage(), e);
		}
		if (modelSimLoc != null) {
			RepositoryManager.getInstance(null).store(simulatorIOObject, modelSimLoc, null, null);
		}

		// scoring processes
		for (AnalyticsProcess.ScoringType scoringType : AnalyticsProcess.ScoringType.values()) {
			// For each scoring type, the bundled XML is read from the classpath, parsed into a
			// Process, and the root operator's XML is saved as a process entry named after the
			// type. A null URL, a read error or a parse error skips that type and continues with
			// the next.
			URL scoringURL = getScoringURL(scoringType);

			if (scoringURL != null) {
				String scoringProcessXML = null;
				try {
					scoringProcessXML = readProcessXML(scoringURL);
				} catch (IOException e) {
					LogService.getRoot().log(Level.WARNING, "Cannot read apply process XML: " + e.getMessage(), e);
				}
				if (scoringProcessXML != null) {
					com.solrevex.Process scoringProcess;
					try {
						// The entry holds the XML that the parsed Process produces from its root
						// operator, not the raw text of the resource.
						scoringProcess = new com.solrevex.Process(scoringProcessXML, com.solrevex.Process.NO_ENCRYPTION);
						artifactsFolder.createProcessEntry(scoringType.getProcessName(), scoringProcess.getRootOperator().getXML(false, null));
					} catch (IOException | XMLException e) {
						LogService.getRoot().log(Level.WARNING, "Cannot create apply process: " + e.getMessage(), e);
					}
				}
			}
		}

		// single row of original data
		List<Attribute> atts = new LinkedList<>();
		// Builds a one-row sample with a fresh attribute of the same name and value type for each
		// attribute that the data iterates over.
		for (Attribute attribute : data.getAttributes()) {
			atts.add(AttributeFactory.createAttribute(attribute.getName(), attribute.getValueType()));
		}

		ExampleSetBuilder builder = ExampleSets.from(atts);
		double[] row = new double[atts.size()];

		int index = 0;
		// Values come from the input statistics, and the type checks run in this order: nominal
		// takes the mode mapped through the new attribute's mapping, numerical takes the mean,
		// date-time takes the minimum, and anything else gets NaN. For an attribute with mean
		// 41.5, the row holds 41.5 at that attribute's position.
		for (Attribute attribute : atts) {
			if (attribute.isNominal()) {
				String mode = statistics.getNominalValueCountHandler().getMode(attribute.getName());
				row[index] = attribute.getMapping().mapString(mode);
			} else if (attribute.isNumerical()) {
				double mean = statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName()).get(NumericalStatisticsHandler.Type.AVG);
				row[index] = mean;
			} else if (attribute.isDateTime()) {
				double min = statistics.getNumericalStatisticsHandler().getStatistics(attribute.getName()).get(NumericalStatisticsHandler.Type.MIN);
				row[index] = min;
			} else {
				row[index] = Double.NaN;
			}
			// index follows the order of atts, which is also the builder's column order, so each
			// value lines up with its attribute.
			index++;
		}
		builder.addRow(row);

		ExampleSet singleRowSet = builder.build();

		RepositoryLocation singleRowLoc = null;
		try {
			singleRowLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + AnalyticsProcessResultHandlerPredict.ResultNames.SINGLE_ROW_ORIGINAL.getResultAnnotation());
		} catch (MalformedRepositoryLocationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot create repository location for single row data: " + e.getMessage(), e);
		}
		if (singleRowLoc != null) {
			RepositoryManager.getInstance(null).store(singleRowSet, singleRowLoc, null, null);
		}

		// cost matrix
		if (costMatrix != null) {
			// Reached only when a cost matrix was supplied at construction.
			CostMatrixIOObject costMatrixIOObject = new CostMatrixIOObject(costMatrix);
			RepositoryLocation costMatrixLoc = null;
			try {
				costMatrixLoc = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
						.buildFromAbsoluteLocation(artifactsFolder.getLocation().getAbsoluteLocation() + "/" + "Cost Matrix");
			} catch (MalformedRepositoryLocationException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot create repository location for cost matrix: " + e.getMessage(), e);
			}
			if (costMatrixLoc != null) {
				RepositoryManager.getInstance(null).store(costMatrixIOObject, costMatrixLoc, null, null);
			}
		}

	}

	/**
	 * Returns null when the scoring type has no process name, and storeArtifacts then skips that
	 * type. Otherwise the resource is looked up with this class's class loader under
	 * RESOURCE_PREFIX, with ".xml" appended to the name.
	 */
	private URL getScoringURL(AnalyticsProcess.ScoringType scoringType) {
		String scoringProcessName = scoringType.getProcessName();

		if (scoringProcessName != null) {
			return Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, scoringProcessName + ".xml");
		} else {
			return null;
		}
	}

	/**
	 * Reads the whole resource as UTF-8, line by line. The lines are joined with no separator, so
	 * line breaks are gone before the XML is parsed.
	 */
	private String readProcessXML(URL resourceURL) throws IOException {
		URLConnection connection = resourceURL.openConnection();

		BufferedReader in = new BufferedReader(
				new InputStreamReader(
						connection.getInputStream(), StandardCharsets.UTF_8));
		String inputLine;

		StringBuilder result = new StringBuilder();

		while ((inputLine = in.readLine()) != null) {
			result.append(inputLine);
		}
		in.close();
		return result.toString();
	}

}
