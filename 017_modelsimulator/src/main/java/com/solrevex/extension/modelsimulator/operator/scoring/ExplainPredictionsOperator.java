package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.explanation.ExplainPredictions;
import com.solrevex.extension.modelsimulator.operator.cleansing.StatisticsIOObject;
import com.solrevex.extension.modelsimulator.operator.meta.ExplainPredictionsOutputRule;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.KeyAndValue;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.GroupedModel;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Model;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ValueDouble;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;
import com.solrevex.tools.belt.BeltConversionTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Operator for explaining predictions. For each example it calculates local attribute weights and lists the attributes
 * supporting and contradicting the prediction. It can also deliver all importances and averaged global weights.
 */
@LicenseLevel(productId = { "solrevex-.+" }, precedence = 30, i18nKey = "auto_model")
public class ExplainPredictionsOperator extends Operator {

	/*
	 * The various parameter and port names as well as possible options, ranges etc.
	 */

	/**
	 * The input port name of the model port
	 */
	public static final String MODEL_INPORT_PORT_NAME = "model";

	/**
	 * The input port name for the training data or statistics
	 */
	public static final String TRAINING_DATA_INPUT_PORT_NAME = "training data";

	/**
	 * The input port name for the test data
	 */
	public static final String TEST_DATA_INPUT_PORT_NAME = "test data";

	/**
	 * The output port name for the explanation data
	 */
	public static final String VISUALIZATION_OUTPUT_PORT_NAME = "visualization output";

	/**
	 * The output port name for the 'main' explanation output
	 */
	public static final String EXAMPLE_SET_OUTPUT_PORT_NAME = "example set output";

	/**
	 * The output port name for the importances output. Connecting it in 'only create predictions' mode causes an
	 * error.
	 */
	public static final String IMPORTANCES_OUTPUT_PORT_NAME = "importances output";
	/**
	 * The output port name for the global weights output, that is the averaged-out attribute weights for the data set
	 */
	public static final String GLOBAL_WEIGHTS_OUTPUT_PORT_NAME = "global weights output";

	/**
	 * The parameter name for "maximal explaining attributes"
	 */
	public static final String PARAMETER_MAX_EXPLAINING_ATTRIBUTES = "maximal explaining attributes";

	/**
	 * The parameter name for "apply maximum to importances output"
	 */
	public static final String PARAMETER_APPLY_MAX_EXPLAINING_TO_IMPORTANCES = "apply maximum to importances output";

	/**
	 * The parameter name for "local sample size"
	 */
	public static final String PARAMETER_LOCAL_SAMPLE_SIZE = "local sample size";

	/**
	 * The parameter name for "only create predictions"
	 */
	public static final String PARAMETER_ONLY_PREDICTIONS = "only create predictions";

	/**
	 * The parameter name for "normalize global weights"
	 */
	public static final String PARAMETER_NORMALIZE_GLOBAL_WEIGHTS = "normalize global weights";

	/**
	 * The parameter name for "sort the global weights"
	 */
	public static final String PARAMETER_SORT_WEIGHTS = "sort_weights";

	/**
	 * The parameter name for "sort direction"
	 */
	public static final String PARAMETER_SORT_DIRECTION = "sort_direction";


	private static final String[] SORT_DIRECTIONS;

	public static final int SORT_ASCENDING = 0;
	public static final int SORT_DESCENDING = 1;


	static {
		// Runs once when the class loads, before any instance of this operator can be created.
		PluginInitModelSimulator.verifyInstallation();

		SORT_DIRECTIONS = new String[]{"ascending", "descending"};
	}

	private InputPort modelInputPort;
	private InputPort statisticsInputPort;
	private InputPort testDataInputPort;
	private OutputPort explanationOutputPort;
	private OutputPort explainedDataOutputPort;
	private OutputPort allImportancesOutputPort;
	private OutputPort globalWeightsOutputPort;
	private long scoringTime1000;

	/**
	 * Creates a new instance of the operator.
	 */
	public ExplainPredictionsOperator(OperatorDescription description) {
		super(description);

		// Reports scoring time per 1,000 rows. It is only updated in 'only create predictions'
		// mode, and only when the model actually had to be applied.
		addValue(new ValueDouble("scoring-time", "The time this operator needed for only the scoring part - will be normalized to 1,000 rows.", false) {
			@Override
			public double getDoubleValue() {
				return scoringTime1000;
			}
		});

		modelInputPort = getInputPorts().createPort(MODEL_INPORT_PORT_NAME, Model.class);
		statisticsInputPort = getInputPorts().createPort(TRAINING_DATA_INPUT_PORT_NAME, new MetaData(IOObject.class));
		testDataInputPort = getInputPorts().createPort(TEST_DATA_INPUT_PORT_NAME, ExampleSet.class);
		explanationOutputPort = getOutputPorts().createPort(VISUALIZATION_OUTPUT_PORT_NAME);

		// needs a rule for meta data transformation
		ExplainPredictionsOutputRule explainPredictionsOutputRule = new ExplainPredictionsOutputRule(modelInputPort, statisticsInputPort, testDataInputPort, explanationOutputPort, ExplainPredictionsIOObject.class);
		getTransformer().addRule(explainPredictionsOutputRule);

		explainedDataOutputPort = getOutputPorts().createPort(EXAMPLE_SET_OUTPUT_PORT_NAME);

		ExplainPredictionsOutputRule explainPredictionsOutputRule2 = new ExplainPredictionsOutputRule(modelInputPort, statisticsInputPort, testDataInputPort, explainedDataOutputPort, ExampleSet.class);
		getTransformer().addRule(explainPredictionsOutputRule2);

		allImportancesOutputPort = getOutputPorts().createPort(IMPORTANCES_OUTPUT_PORT_NAME);
		ExplainPredictionsOutputRule explainPredictionsOutputRule3 = new ExplainPredictionsOutputRule(modelInputPort, statisticsInputPort, testDataInputPort, allImportancesOutputPort, ExampleSet.class);
		getTransformer().addRule(explainPredictionsOutputRule3);

		globalWeightsOutputPort = getOutputPorts().createPort(GLOBAL_WEIGHTS_OUTPUT_PORT_NAME);
		ExplainPredictionsOutputRule explainPredictionsOutputRule4 = new ExplainPredictionsOutputRule(modelInputPort, statisticsInputPort, testDataInputPort, globalWeightsOutputPort, AttributeWeights.class);
		getTransformer().addRule(explainPredictionsOutputRule4);
	}


	@Override
	public void doWork() throws OperatorException {
		Model completeModel = modelInputPort.getData(Model.class);
		PreparationStatistics statistics;
		PredictionModel predictionModel;

		IOObject statisticsProvider = statisticsInputPort.getData(IOObject.class);
		ExampleSet myStatsProvider = BeltConversionTools.asExampleSetOrNull(statisticsProvider);
		// Training data may come as an example set or as a StatisticsIOObject. Anything else is
		// rejected with an error.
		if (myStatsProvider != null) {
			// we have an example set, let's check if the model is a prediction model -> then we can work with it directly
			if (completeModel instanceof PredictionModel) {
				// simply create our statistics meta data
				statistics = new PreparationStatistics();
				statistics.updateStatistics(myStatsProvider);

				// in the end, we have our prediction model
				predictionModel = (PredictionModel) completeModel;

			} else if (completeModel instanceof GroupedModel) {
				// try to get the last model from the preparation pipeline
				GroupedModel groupedModel = (GroupedModel) completeModel;
				// Inside a grouped model the prediction model has to be the last one. All earlier
				// models are treated as preprocessing.
				Model lastModel = groupedModel.getModel(groupedModel.getNumberOfModels() - 1);
				if (!(lastModel instanceof PredictionModel)) {
					throw new UserError(this, "model_simulator.wrong_model_type");
				}

				// in the end, we have our prediction model (although hidden in a grouped model)
				predictionModel = (PredictionModel) lastModel;

				// now we apply the other models on the statistics provider
				ExampleSet preprocessingSet = MaterializeDataInMemory.materializeExampleSet(myStatsProvider);
				// Applies every model except the last to a materialized copy of the training data.
				// The statistics then describe the data in the form the prediction model receives
				// it.
				for (int i = 0; i < groupedModel.getNumberOfModels() - 1; i++) {
					Model currentModel = groupedModel.getModel(i);
					preprocessingSet = currentModel.apply(preprocessingSet);
				}

				// now, simply create our statistics meta data on this new preprocessed data set
				statistics = new PreparationStatistics();
				statistics.updateStatistics(preprocessingSet);

			} else {
				throw new UserError(this, "model_simulator.wrong_model_type");
			}

		} else if (statisticsProvider instanceof StatisticsIOObject) {
			statistics = ((StatisticsIOObject) statisticsProvider).getStatistics();
			// Precomputed statistics give no training data to run preprocessing on, so only a bare
			// prediction model is accepted here.
			if (!(completeModel instanceof PredictionModel)) {
				throw new UserError(this, "model_simulator.statistics_prediction_model_only");
			} else {
				predictionModel = (PredictionModel) completeModel;
			}

		} else {
			throw new UserError(this, "model_simulator.wrong_statistics_provider");
		}

		// get the data to explain
		ExampleSet dataToExplain = testDataInputPort.getData(ExampleSet.class);


		// get if we need only predictions -> then no explanations are calculated
		boolean onlyPredictions = getParameterAsBoolean(PARAMETER_ONLY_PREDICTIONS);

		// In this mode nothing is explained. The importances output cannot be served, and global
		// weights are set to a flat 1.0.
		if (onlyPredictions) {

			// if we ONLY want the predictions and not the explanations, then we cancel here if the importances output is connected
			if (allImportancesOutputPort.isConnected()) {
				throw new UserError(this, "model_simulator.all_importances_not_supported");
			}

			// we do not need a progress bar, since no explanations are calculated
			this.getProgress().setIndeterminate(true);

			// check if we already have a prediction, then we skip applying the model
			Attribute predictedLabel = dataToExplain.getAttributes().getPredictedLabel();
			// Data that already has a predicted label is passed on without scoring again.
			if (predictedLabel == null) {

				long startTime = System.currentTimeMillis();
				dataToExplain = completeModel.apply(dataToExplain);
				long endTime = System.currentTimeMillis();

				int numberOfRows = dataToExplain.size();
				// Milliseconds normalized to 1,000 rows. Example: 250 ms for 500 rows gives
				// round(250 / 500 * 1000) = 500.
				this.scoringTime1000 = Math.round(((double) (endTime - startTime)) / numberOfRows * 1000);

			}

			// deliver the scored data without explanations
			explanationOutputPort.deliver(new ExplainPredictionsIOObject(dataToExplain, null));
			explainedDataOutputPort.deliver(dataToExplain);

			if (globalWeightsOutputPort.isConnected()) {
				AttributeWeights globalWeights = new AttributeWeights();
				// Every attribute returned by getAttributes() gets the same weight of 1.0, because
				// no local weights exist in this mode.
				for (Attribute attribute : dataToExplain.getAttributes()) {
					globalWeights.setWeight(attribute.getName(), 1.0);
				}
				globalWeightsOutputPort.deliver(globalWeights);
			}

		} else {

			// apply the model if there is no prediction yet
			Attribute predictedLabel = dataToExplain.getAttributes().getPredictedLabel();
			// Data that is already scored is reused. Otherwise the complete model, including any
			// preprocessing, is applied so a predicted label exists.
			if (predictedLabel == null) {
				dataToExplain = completeModel.apply(dataToExplain);
				predictedLabel = dataToExplain.getAttributes().getPredictedLabel();
			}

			// materialized copy of the data for the visualization
			ExampleSet testData = MaterializeDataInMemory.materializeExampleSet(dataToExplain);

			// we add two new attributes for the supporting and contradicting explanations
			Attribute supportingAttribute = AttributeFactory.createAttribute("Support Prediction", Ontology.NOMINAL);
			// The new columns are added to the underlying table first and then registered as
			// special roles. This keeps them out of the regular attributes.
			dataToExplain.getExampleTable().addAttribute(supportingAttribute);

			AttributeRole supportingAttributeRole = new AttributeRole(supportingAttribute);
			supportingAttributeRole.setSpecial("Support Prediction");
			dataToExplain.getAttributes().add(supportingAttributeRole);

			Attribute contradictingAttribute = AttributeFactory.createAttribute("Contradict Prediction", Ontology.NOMINAL);
			dataToExplain.getExampleTable().addAttribute(contradictingAttribute);

			AttributeRole contradictingAttributeRole = new AttributeRole(contradictingAttribute);
			contradictingAttributeRole.setSpecial("Contradict Prediction");
			dataToExplain.getAttributes().add(contradictingAttributeRole);

			// create the explainer class that can explain predictions and give us support and contradictions
			ExplainPredictions localExplanation = new ExplainPredictions(predictionModel, statistics);
			localExplanation.setSampleSize(getParameterAsInt(PARAMETER_LOCAL_SAMPLE_SIZE));

			// The maximum applies to support and contradiction separately, so one row can list up
			// to twice this many attributes.
			int maxNumberOfExplanations = getParameterAsInt(PARAMETER_MAX_EXPLAINING_ATTRIBUTES);
			boolean applyMaxToImportances = getParameterAsBoolean(PARAMETER_APPLY_MAX_EXPLAINING_TO_IMPORTANCES);

			// do we want to create all importances?
			ExampleSetBuilder builder = null;
			Attribute nameAtt = null;
			Attribute valueAtt = null;
			if (allImportancesOutputPort.isConnected()) {
				List<Attribute> attributes = new ArrayList<>();

				// row number of the explained example
				Attribute rowNoAtt = AttributeFactory.createAttribute("Row No", Ontology.INTEGER);
				attributes.add(rowNoAtt);

				nameAtt = AttributeFactory.createAttribute("Name", Ontology.POLYNOMINAL);
				attributes.add(nameAtt);

				valueAtt = AttributeFactory.createAttribute("Value", Ontology.POLYNOMINAL);
				attributes.add(valueAtt);

				Attribute importanceAtt = AttributeFactory.createAttribute("Importance", Ontology.REAL);
				attributes.add(importanceAtt);

				// Sized for the largest case, where every attribute of every row produces an
				// importance row.
				builder = ExampleSets.from(attributes).withExpectedSize(testData.size() * testData.getAttributes().size());
			}

			AttributeWeights globalWeights = new AttributeWeights();
			Attribute labelAtt = dataToExplain.getAttributes().getLabel();

			// now, run for test data
			this.getProgress().setTotal(dataToExplain.size());
			// Holds one sorted weight list per row, in row order, for the visualization object.
			List<List<KeyAndValue>> allSortedWeights = new ArrayList<>(dataToExplain.size());
			for (int i = 0; i < dataToExplain.size(); i++) {
				Example example = dataToExplain.getExample(i);

				// we get the predicted label, to explain why this happened
				String classToExplain = null;
				// For a numeric prediction classToExplain stays null. For a nominal one it is the
				// predicted class of this row.
				if (predictedLabel.isNominal()) {
					classToExplain = example.getValueAsString(predictedLabel);
				}

				// we calculate all weights for this example
				List<KeyAndValue> allWeights = localExplanation.getLocalAttributeWeightsForSingleExample(dataToExplain, i, classToExplain);

				// we add another table with all attribute importances
				if (allImportancesOutputPort.isConnected()) {
					// The copy is sorted only for the capped importances output, so the list
					// passed on to updateWeights keeps its order. Without the cap, every weight is
					// written in its original order.
					List<KeyAndValue> allWeightsCopy = new LinkedList<KeyAndValue>(allWeights);
					if (applyMaxToImportances) {
						Collections.sort(allWeightsCopy);
					}

					int weightsCounter = 0;
					for (KeyAndValue kv : allWeightsCopy) {
						double[] allImportancesData = new double[4];
						// Row numbers in the importances table start at 1.
						allImportancesData[0] = i + 1;
						if (nameAtt != null) {
							// Polynominal values are stored as the index that mapString returns
							// for them.
							allImportancesData[1] = nameAtt.getMapping().mapString(kv.getKey());
							allImportancesData[2] = valueAtt.getMapping().mapString(example.getValueAsString(example.getAttributes().get(kv.getKey())));
							allImportancesData[3] = kv.getValue();
							builder.addRow(allImportancesData);
						}

						weightsCounter++;
						// The cap is only enforced when applyMaxToImportances is set.
						if (applyMaxToImportances && weightsCounter >= maxNumberOfExplanations) {
							break;
						}
					}
				}

				// we update the global weights
				if (globalWeightsOutputPort.isConnected()) {
					// Uses the weights for this single row. Sums build up in globalWeights and are
					// averaged after the loop.
					updateWeights(globalWeights, example, allWeights, predictedLabel, labelAtt);
				}

				// we sort them by importance
				Collections.sort(allWeights);
				allSortedWeights.add(allWeights);

				StringBuilder supportString = new StringBuilder();
				StringBuilder contradictString = new StringBuilder();
				int supportCounter = 0;
				int contradictCounter = 0;

				// we get all weights and create for each data point a String value:
				// name = value (impact) (; name = value (impact))*
				double maxValue = Double.NaN;
				for (KeyAndValue kv : allWeights) {
					if (Double.isNaN(maxValue)) {
						maxValue = Math.abs(kv.getValue());
					}

					// Stops early once both lists are full. Otherwise it keeps scanning, because
					// one side may still have free slots.
					if (supportCounter >= maxNumberOfExplanations && contradictCounter >= maxNumberOfExplanations) {
						break;
					}

					String attributeName = kv.getKey();
					Attribute attribute = dataToExplain.getAttributes().get(attributeName);

					// A weight of exactly zero counts as support.
					if (kv.getValue() >= 0.0d) {
						if (supportCounter < maxNumberOfExplanations) {
							// Appends entries in the form "name = value (impact)", joined by "; ".
							addToSupportContradictString(example, supportString, kv, attributeName, attribute);
							supportCounter++;
						}
					} else {
						if (contradictCounter < maxNumberOfExplanations) {
							addToSupportContradictString(example, contradictString, kv, attributeName, attribute);
							contradictCounter++;
						}
					}
				}


				// now, write the values into the example
				example.setValue(supportingAttribute, supportString.toString());
				example.setValue(contradictingAttribute, contradictString.toString());

				// do a single step for the progress bar and move on
				this.getProgress().step();
			}
			getProgress().complete();

			// deliver a result object containing the visualization of the explanations + data
			explanationOutputPort.deliver(new ExplainPredictionsIOObject(testData, allSortedWeights));
			explainedDataOutputPort.deliver(dataToExplain);

			// The builder is only null when the port was not connected at the time it was created.
			if (allImportancesOutputPort.isConnected() && builder != null) {
				allImportancesOutputPort.deliver(builder.build());
			}

			if (globalWeightsOutputPort.isConnected()) {
				// finalize the global weights by averaging it out
				for (String name : globalWeights.getAttributeNames()) {
					double sum = globalWeights.getWeight(name);
					double average = sum / dataToExplain.size();
					globalWeights.setWeight(name, average);
				}

				// set a zero weight for all attributes which never received a weight
				for (Attribute attribute : dataToExplain.getAttributes()) {
					String name = attribute.getName();
					if (!globalWeights.getAttributeNames().contains(name)) {
						globalWeights.setWeight(name, 0.0d);
					}
				}

				if (getParameterAsBoolean(PARAMETER_NORMALIZE_GLOBAL_WEIGHTS)) {
					globalWeights.normalize();
				}

				if (getParameterAsBoolean(PARAMETER_SORT_WEIGHTS))
					globalWeights.sort(getParameterAsInt(PARAMETER_SORT_DIRECTION) == SORT_ASCENDING ? 1 : -1, 0);
				
				globalWeightsOutputPort.deliver(globalWeights);
			}
		}
	}

	// Adds one row's local weights to the running global sums. For a correct prediction only
	// positive weights count. For a wrong one only negative weights count, added as their absolute
	// value. Example: a weight of -0.3 on a misclassified row adds 0.3.
	private void updateWeights(AttributeWeights globalWeights, Example example, List<KeyAndValue> allWeights, Attribute predictedLabel, Attribute labelAtt) {
		// check if we have a correct prediction or wrong one
		boolean correctPrediction = true;
		// Correctness is only checked for a nominal label. Without a label, or with a numeric one,
		// every row counts as correct.
		if (labelAtt != null && labelAtt.isNominal()) {
			correctPrediction = example.getValueAsString(labelAtt).equals(example.getValueAsString(predictedLabel));
		}

		// now iterate over weights and add to global weight
		for (KeyAndValue kv : allWeights) {
			String attributeName = kv.getKey();
			double localWeight = kv.getValue();
			double currentWeight = globalWeights.getWeight(attributeName);

			if (correctPrediction) {
				// A NaN current weight means no weight has been stored for this attribute yet.
				if (Double.isNaN(currentWeight)) {
					// only positive values
					if (localWeight > 0.0d) {
						globalWeights.setWeight(attributeName, localWeight);
					}
				} else {
					// only positive values
					if (localWeight > 0.0d) {
						globalWeights.setWeight(attributeName, currentWeight + localWeight);

					}
				}
			} else {
				if (Double.isNaN(currentWeight)) {
					// only negative values
					if (localWeight < 0.0d) {
						globalWeights.setWeight(attributeName, Math.abs(localWeight));
					}
				} else {
					// only negative values
					if (localWeight < 0.0d) {
						globalWeights.setWeight(attributeName, currentWeight + Math.abs(localWeight));
					}
				}
			}

		}
	}

	private void addToSupportContradictString(Example example, StringBuilder stringBuilder, KeyAndValue kv, String attributeName, Attribute attribute) {
		if (stringBuilder.length() > 0) {
			stringBuilder.append("; ");
		}
		// A nominal attribute shows its label text. Any other attribute shows its numeric value,
		// formatted as an integer where possible.
		if (attribute.isNominal()) {
			stringBuilder
					.append(attributeName)
					.append(" = ")
					.append(example.getValueAsString(attribute))
					.append(" (")
					.append(Tools.formatIntegerIfPossible(kv.getValue()))
					.append(")");

		} else {
			stringBuilder
					.append(attributeName)
					.append(" = ")
					.append(Tools.formatIntegerIfPossible(example.getValue(attribute)))
					.append(" (")
					.append(Tools.formatIntegerIfPossible(kv.getValue()))
					.append(")");

		}
	}


	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();

		// maximal explaining attributes
		types.add(new ParameterTypeInt(PARAMETER_MAX_EXPLAINING_ATTRIBUTES,
				"The maximal number of attributes used to support the predictions, also the maximal number of attributes used for contradicting it.",
				1, Integer.MAX_VALUE, 3, false));

		// apply the maximum also to the importances output
		types.add(new ParameterTypeBoolean(PARAMETER_APPLY_MAX_EXPLAINING_TO_IMPORTANCES, "Indicates if the maximum number of attributes used for explanations should also be applied to the importances output.  If false, the importances output will deliver a table with all importances.", false));

		// sample size parameter
		types.add(new ParameterTypeInt(PARAMETER_LOCAL_SAMPLE_SIZE, "The number of locally generated samples around each prediction data point to identify the attributes with the biggest impact on this decision.", 1, Integer.MAX_VALUE, 500, true));

		types.add(new ParameterTypeBoolean(PARAMETER_ONLY_PREDICTIONS, "Indicates if only the predictions should be created instead of the explanations.  In this mode, this operator essentially behaves similar to Apply Model.", false, true));

		types.add(new ParameterTypeBoolean(PARAMETER_NORMALIZE_GLOBAL_WEIGHTS, "Indicates if the global weights should be normalized to a range between zero and one.", false, true));

		types.add(new ParameterTypeBoolean(PARAMETER_SORT_WEIGHTS, "If activated the weights will be returned sorted.", true, false));

		// Only shown when sorting is enabled. Default is descending.
		ParameterType type = new ParameterTypeCategory(PARAMETER_SORT_DIRECTION, "Defines the sorting direction.", SORT_DIRECTIONS, SORT_DESCENDING);
		type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_SORT_WEIGHTS, true, true));
		types.add(type);

		return types;
	}

}
