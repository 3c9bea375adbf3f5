/*
 * Stand-in for the absent host program: the host's learners are not rebuilt; this plain learner
 * stands for them. Its model predicts the mean of a numerical label or the most frequent value of
 * a nominal one, as seen in the training data.
 */
package com.solrevex.operator.learner;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Model;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCapability;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.performance.PerformanceVector;
import com.solrevex.tools.Tools;

public class MeanOrModeLearner extends Operator implements Learner {

	private final InputPort exampleSetInput = getInputPorts().createPort("training set");
	private final OutputPort modelOutput = getOutputPorts().createPort("model");
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");

	public MeanOrModeLearner(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet exampleSet = exampleSetInput.getData(ExampleSet.class);
		modelOutput.deliver(learn(exampleSet));
		exampleSetOutput.deliver(exampleSet);
	}

	@Override
	public Model learn(ExampleSet exampleSet) throws OperatorException {
		Attribute label = exampleSet.getAttributes().getLabel();
		if (label == null) {
			throw new UserError(this, "missing_label_attribute");
		}
		double sum = 0;
		int count = 0;
		double[] frequencies = new double[label.isNominal() ? label.getMapping().size() : 0];
		for (Example example : exampleSet) {
			double value = example.getValue(label);
			if (!Double.isNaN(value)) {
				sum += value;
				count++;
				if (label.isNominal()) {
					frequencies[(int) value]++;
				}
			}
		}
		double prediction = count == 0 ? Double.NaN : sum / count;
		if (label.isNominal()) {
			int mode = -1;
			for (int i = 0; i < frequencies.length; i++) {
				mode = mode < 0 || frequencies[i] > frequencies[mode] ? i : mode;
			}
			prediction = count == 0 ? Double.NaN : mode;
		}
		return new MeanOrModeModel(exampleSet, prediction);
	}

	@Override
	public boolean supportsCapability(OperatorCapability capability) {
		// This stub accepts every capability except NO_LABEL, unlike the host learners it stands
		// for, which each declare their own set, so their capability errors never arise here.
		return capability != OperatorCapability.NO_LABEL;
	}

	@Override
	public boolean shouldEstimatePerformance() {
		// The host learners that can estimate performance or calculate weights report so here and
		// below; in this stub both are always false, and the two getters always throw.
		return false;
	}

	@Override
	public boolean shouldCalculateWeights() {
		return false;
	}

	@Override
	public PerformanceVector getEstimatedPerformance() throws OperatorException {
		throw new UserError(this, 912, getName(), "estimation of performance not supported.");
	}

	@Override
	public AttributeWeights getWeights(ExampleSet exampleSet) throws OperatorException {
		throw new UserError(this, 916, getName(), "calculation of weights not supported.");
	}

	/** Predicts one value, the mean or the mode of the training label, for every example. */
	public static class MeanOrModeModel extends PredictionModel {

		private static final long serialVersionUID = 1L;

		private final double prediction;

		MeanOrModeModel(ExampleSet trainingSet, double prediction) {
			super(trainingSet);
			this.prediction = prediction;
		}

		@Override
		public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) {
			for (Example example : exampleSet) {
				example.setValue(predictedLabel, prediction);
				if (predictedLabel.isNominal()) {
					for (String value : predictedLabel.getMapping().getValues()) {
						int index = predictedLabel.getMapping().getIndex(value);
						example.setValue(exampleSet.getAttributes().getConfidence(value), index == prediction ? 1 : 0);
					}
				}
			}
			return exampleSet;
		}

		@Override
		public String getName() {
			return "Mean or Mode Model";
		}

		/** The value it predicts for every example. */
		@Override
		public String toResultString() {
			return getLabel().isNominal() && !Double.isNaN(prediction) ? getLabel().getMapping().mapIndex((int) prediction)
					: Tools.formatIntegerIfPossible(prediction);
		}
	}
}
