/*
 * Wraps a base prediction model and recalibrates its per-class confidences with one
 * logistic-regression model per class label. At construction the base model scores a calibration
 * set, and for each class a two-column set is built: that class's confidence with slight Gaussian
 * jitter, plus a TRUE/FALSE flag for whether the true label matches. Each set trains a logistic
 * regression inside a one-operator process built in code. At prediction the base model scores
 * first, each class confidence goes through its scaling model, and the results are normalized per
 * example, with the highest becoming the predicted label.
 */
package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.h2o.operator.LogisticRegressionOperator;
import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;

/**
 * Rescales the confidences for {@link PredictionModel}.
 */
public class RescaleConfidences extends PredictionModel {

	private static final long serialVersionUID = 4500912150505718345L;
	/**
	 * Supplies the stage-1 predictions both during calibration and in performPrediction, and also
	 * supplies this model's name and text form.
	 */
	private PredictionModel baseModel;
	/**
	 * Keyed by the training label's class names; a class whose calibration run returned no results
	 * has no entry.
	 */
	private Map<String, PredictionModel> scalingModels;

	public RescaleConfidences(ExampleSet trainingSet, PredictionModel baseModel, ExampleSet testSet) throws OperatorException {
		super(trainingSet, null, null);
		this.baseModel = baseModel;
		// Must follow the baseModel assignment, because createScalingModels applies this.baseModel
		// to the test set.
		this.scalingModels = this.createScalingModels(trainingSet, testSet);
	}

	@Override
	public ExampleSet performPrediction(final ExampleSet exampleSet, final Attribute predictedLabel) throws OperatorException {
		ExampleSet data = this.baseModel.performPrediction(exampleSet, predictedLabel);

		// index to class name map
		Map<Integer, String> indexToClassMap = new HashMap<>();
		// Column indices follow the key iteration order of the HashMap, and this same map turns
		// column positions back into class names when results are written.
		int index = 0;
		for (String className : this.scalingModels.keySet()) {
			indexToClassMap.put(index++, className);
		}

		// fill confidence array of all adjusted class confidences
		double[][] confidences = new double[data.size()][this.scalingModels.keySet().size()];
		for (Map.Entry<Integer, String> indexEntry : indexToClassMap.entrySet()) {
			int classCounter = indexEntry.getKey();
			String className = indexEntry.getValue();

			PredictionModel scalingModel = this.scalingModels.get(className);

			// prepare the test set for scaling the class confidences of the current class
			List<Attribute> attributes = new LinkedList<>();

			// input (stage-1 prediction)
			Attribute confidence = AttributeFactory.createAttribute("Confidence", Ontology.REAL);
			attributes.add(confidence);
			ExampleSetBuilder builder = ExampleSets.from(attributes);

			for (Example example : data) {
				double[] row = new double[attributes.size()];
				// curent class confidence
				row[0] = example.getConfidence(className);
                builder.addRow(row);
			}

            ExampleSet confidenceExampleSet = builder.build();

			ExampleSet scaledConfidences = scalingModel.apply(confidenceExampleSet);

			// get rescaled class confidences
			int exampleCounter = 0;
			for (Example example : scaledConfidences) {
				// The "TRUE" confidence of the binary scaling model is the calibrated probability
				// that the example belongs to this class.
				confidences[exampleCounter++][classCounter] = example.getConfidence("TRUE");
			}

			// only use 1.0 - confidence for negation for binary classification problems.
			if (this.scalingModels.size() == 2) {
				for (int e = 0; e < confidences.length; e++) {
					if (classCounter == 0) {
						confidences[e][1] = 1.0 - confidences[e][0];
					} else {
						confidences[e][0] = 1.0 - confidences[e][1];
					}
				}
				break;
			}

		}

		// write class confidences and predicted labels back to example set

		int exampleCounter = 0;
		for (Example example : data) {
			// Normalizing divides by this sum: calibrated values 0.6, 0.3 and 0.3 give 0.5, 0.25
			// and 0.25. The strict comparison below keeps the earlier column on ties.
			double sum = 0.0;
			for (int c = 0; c < confidences[exampleCounter].length; c++) {
				sum += confidences[exampleCounter][c];
			}

			String predictionClass = null;
			double highestConfidence = Double.NEGATIVE_INFINITY;
			// With a zero sum, the example keeps the confidences and label written by the base
			// model.
			if (sum > 0.0) {
				for (int c = 0; c < confidences[exampleCounter].length; c++) {
					double confidence = confidences[exampleCounter][c] / sum;
					String currentClassName = indexToClassMap.get(c);

					example.setConfidence(currentClassName, confidence);
					if (confidence > highestConfidence) {
						predictionClass = currentClassName;
						highestConfidence = confidence;
					}
				}
			}
			if (predictionClass != null) {
				example.setPredictedLabel(predictedLabel.getMapping().mapString(predictionClass));
			}
			exampleCounter++;
		}

		return data;
	}

	private Map<String, PredictionModel> createScalingModels(ExampleSet trainingSet, ExampleSet calibrationSet) throws OperatorException {
		LogisticRegressionOperator logReg;
		try {
			logReg = OperatorService.createOperator(LogisticRegressionOperator.class);
		} catch (OperatorCreationException e) {
			throw new OperatorException("Cannot create logistic regression operator: " + e.getMessage(), e);
		}
		// Reproducibility and a single thread keep the calibration models deterministic across
		// runs.
		logReg.setParameter("reproducible", Boolean.toString(true));
		logReg.setParameter("maximum_number_of_threads", Integer.toString(1));

		com.solrevex.Process process = new com.solrevex.Process();
		process.getRootOperator().setParameter("logverbosity", "off");
		process.getRootOperator().getSubprocess(0).addOperator(logReg);
		// Wires inner source 0 into the regression and its model output to inner sink 0, so
		// process.run returns the learned model.
		process.getRootOperator().getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(logReg.getInputPorts().getPortByIndex(0));
		logReg.getOutputPorts().getPortByIndex(0).connectTo(process.getRootOperator().getSubprocess(0).getInnerSinks().getPortByIndex(0));

		// apply the base model to the test set to get new predictions
		ExampleSet testSet = this.baseModel.apply(calibrationSet);

		// create one scaling model per class
		Map<String, PredictionModel> scalingModels = new HashMap<>();
		Attribute trainingLabel = trainingSet.getAttributes().getLabel();
		// Every value in the training label mapping gets a model, including classes that never
		// occur in the calibration set; such a class then sees only FALSE rows.
		for (String className : trainingLabel.getMapping().getValues()) {

			// prepare the test set for scaling the class confidences of the current class
			List<Attribute> attributes = new LinkedList<>();

			// input (stage-1 prediction)
			Attribute confidence = AttributeFactory.createAttribute("Confidence", Ontology.REAL);
			attributes.add(confidence);

			// output (ground truth)
			Attribute label = AttributeFactory.createAttribute("Class", Ontology.BINOMINAL);
			label.getMapping().mapString("TRUE");
			label.getMapping().mapString("FALSE");
			attributes.add(label);

			// The fixed seed gives every class, and every run, the same noise sequence.
			Random random = new Random(2000);
			ExampleSetBuilder builder = ExampleSets.from(attributes);

			for (Example example : testSet) {
				double[] row = new double[2];

				// current class confidence with some semi-random noise to prevent duplicates
				double confidenceValue = example.getConfidence(className);
				// The noise scales with the value and is clamped to [0, 1]: 0.5 with a draw of 1.0
				// becomes 0.5005, while 0.0 stays 0.0.
				row[0] = Math.max(0.0, Math.min(1.0, confidenceValue + (confidenceValue * (random.nextGaussian() / 1000.0))));

				// map current class and example class to binary label
				String labelValue = example.getValueAsString(trainingLabel);
				if (className.equals(labelValue)) {
					row[1] = label.getMapping().mapString("TRUE");
				} else {
					row[1] = label.getMapping().mapString("FALSE");
				}

				builder.addRow(row);
			}

            ExampleSet scalingTrainingSet = builder.build();

			// Setting the label after building lets the regression learn Class from Confidence.
			scalingTrainingSet.getAttributes().setLabel(label);


			// run logistic regression calibration learning
			IOContainer results;
			try {
				process.getLogger().setLevel(Level.OFF);
				results = process.run(new IOContainer(new IOObject[] { scalingTrainingSet }));
			} catch (OperatorException e) {
				LogService.getRoot().log(Level.SEVERE, "Calibration learning failed", e);
				throw new OperatorException("Cannot execute log reg calibration learning: " + e.getMessage(), e);
			}

			// store resulting scaling model
			if (results != null) {
				// Takes the first PredictionModel in the results, which is the model delivered to
				// the inner sink.
				PredictionModel scalingModel = results.get(PredictionModel.class);
				scalingModels.put(className, scalingModel);
			}
		}

		return scalingModels;
	}

	public Model getBaseModel() {
		return this.baseModel;
	}

	@Override
	public String getName() {
		return this.baseModel.getName();
	}

	@Override
	public String toString() {
		return this.baseModel.toString();
	}
}
