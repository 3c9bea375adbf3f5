package com.solrevex.extension.modelsimulator.operator.scoring;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.operator.Model;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.learner.PredictionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Predicts the class of least expected cost. The base models' confidences for the classes of the
 * cost matrix are averaged into the probability p(t) of each true class t; the expected value of
 * predicting class c is the sum over t of p(t) * cost(c, t), with costs negative and benefits
 * positive, and the class with the highest expected value (the least expected cost) is predicted,
 * the first in the matrix's order on a tie. The confidences are the averaged ones.
 */
public class CostSensitiveModel extends PredictionModel {

	private static final long serialVersionUID = 1L;

	private final List<Model> baseModels;
	private final CostMatrix costMatrix;

	/**
	 * @param baseModels
	 *            models giving confidences for the classes; their predictions are averaged
	 */
	public CostSensitiveModel(ExampleSet trainingSet, List<? extends Model> baseModels, CostMatrix costMatrix) {
		super(trainingSet);
		this.baseModels = new ArrayList<>(baseModels);
		this.costMatrix = costMatrix;
	}

	/**
	 * The first base model, the one shown for this model.
	 */
	public Model getBaseModel() {
		return baseModels.get(0);
	}

	public List<Model> getBaseModels() {
		return baseModels;
	}

	public CostMatrix getCostMatrix() {
		return costMatrix;
	}

	/**
	 * The class of least expected cost for the probabilities of the true classes, in the order of
	 * the cost matrix's classes.
	 */
	public String getLeastCostClass(double[] probabilities) {
		List<String> classes = costMatrix.getClasses();
		String best = null;
		double bestValue = Double.NEGATIVE_INFINITY;
		for (String predicted : classes) {
			double expected = 0;
			for (int t = 0; t < classes.size(); t++) {
				expected += probabilities[t] * costMatrix.getCost(predicted, classes.get(t));
			}
			if (expected > bestValue) {
				bestValue = expected;
				best = predicted;
			}
		}
		return best;
	}

	@Override
	public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
		List<String> classes = costMatrix.getClasses();
		double[][] probabilities = new double[exampleSet.size()][classes.size()];
		// the base models see the data without this model's prediction and confidences
		ExampleSet input = exampleSet.clone();
		input.getAttributes().remove(input.getAttributes().getPredictedLabel());
		for (String className : classes) {
			Attribute confidence = input.getAttributes().getConfidence(className);
			if (confidence != null) {
				input.getAttributes().remove(confidence);
			}
		}
		for (Model model : baseModels) {
			ExampleSet scored = model.apply(input);
			for (String className : classes) {
				if (scored.getAttributes().getConfidence(className) == null) {
					throw new UserError(null, "model_simulator.wrong_model_type", className);
				}
			}
			int row = 0;
			for (Example example : scored) {
				for (int c = 0; c < classes.size(); c++) {
					probabilities[row][c] += example.getConfidence(classes.get(c)) / baseModels.size();
				}
				row++;
			}
		}
		int row = 0;
		for (Example example : exampleSet) {
			for (int c = 0; c < classes.size(); c++) {
				Attribute confidence = exampleSet.getAttributes().getConfidence(classes.get(c));
				if (confidence != null) {
					example.setValue(confidence, probabilities[row][c]);
				}
			}
			example.setValue(predictedLabel, predictedLabel.getMapping().mapString(getLeastCostClass(probabilities[row])));
			row++;
		}
		return exampleSet;
	}

	@Override
	public String toResultString() {
		return "Cost-sensitive model over " + baseModels.size() + " base model(s)" + System.lineSeparator() + costMatrix
				+ System.lineSeparator() + getBaseModel().toResultString();
	}
}
