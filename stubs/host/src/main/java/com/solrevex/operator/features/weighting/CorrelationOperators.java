/*
 * Stand-in for the absent host program: the operators that measure the linear dependencies of the
 * numerical attributes (Pearson correlation over the examples where both values are known; 0 where
 * a column is constant). correlation_matrix (Matrix) delivers the "example set" and the "matrix"
 * of the regular numerical attributes; weight_by_correlation (Weights) the "weights", each
 * attribute's absolute correlation with the label (a nominal label by the index of its values), and
 * the "example set"; weights_to_data (ToData) makes the "attribute weights" an "example set" of the
 * columns Attribute and Weight, the largest weight first.
 */
package com.solrevex.operator.features.weighting;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeWeights;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.visualization.dependencies.NumericalMatrix;
import com.solrevex.tools.Ontology;

/**
 * Each operator reads its input port, computes through the shared static correlation, and delivers
 * its results. That method sums x, y, their squares and their product over the examples where
 * neither value is NaN, then applies the single-pass Pearson formula. A zero or NaN denominator,
 * as with no complete pairs or a constant column, yields 0. Matrix calls it only for the lower
 * triangle, mirrors each value, and puts 1 on the diagonal. ToData calls sort on the received
 * weights before reading their names.
 */
public final class CorrelationOperators {

	private CorrelationOperators() {}

	/** The correlation of the two attributes' values. */
	public static double correlation(ExampleSet exampleSet, Attribute first, Attribute second) {
		double n = 0, sumX = 0, sumY = 0, sumXX = 0, sumYY = 0, sumXY = 0;
		for (Example example : exampleSet) {
			double x = example.getValue(first);
			double y = example.getValue(second);
			if (!Double.isNaN(x) && !Double.isNaN(y)) {
				n++;
				sumX += x;
				sumY += y;
				sumXX += x * x;
				sumYY += y * y;
				sumXY += x * y;
			}
		}
		double denominator = Math.sqrt(n * sumXX - sumX * sumX) * Math.sqrt(n * sumYY - sumY * sumY);
		return denominator == 0 || Double.isNaN(denominator) ? 0 : (n * sumXY - sumX * sumY) / denominator;
	}

	private static List<Attribute> numerical(ExampleSet exampleSet) {
		List<Attribute> numerical = new ArrayList<>();
		for (Attribute attribute : exampleSet.getAttributes()) {
			if (attribute.isNumerical()) {
				numerical.add(attribute);
			}
		}
		return numerical;
	}

	/** correlation_matrix. */
	public static class Matrix extends Operator {

		private final InputPort exampleSetInput = getInputPorts().createPort("example set", ExampleSet.class);
		private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");
		private final OutputPort matrixOutput = getOutputPorts().createPort("matrix");

		public Matrix(OperatorDescription description) {
			super(description);
		}

		@Override
		public void doWork() throws OperatorException {
			ExampleSet exampleSet = exampleSetInput.getData(ExampleSet.class);
			List<Attribute> attributes = numerical(exampleSet);
			String[] names = attributes.stream().map(Attribute::getName).toArray(String[]::new);
			double[][] values = new double[names.length][names.length];
			for (int i = 0; i < names.length; i++) {
				values[i][i] = 1;
				for (int j = 0; j < i; j++) {
					values[i][j] = values[j][i] = correlation(exampleSet, attributes.get(i), attributes.get(j));
				}
			}
			exampleSetOutput.deliver(exampleSet);
			matrixOutput.deliver(new NumericalMatrix(names, names, values, -1, 1));
		}
	}

	/** weight_by_correlation. */
	public static class Weights extends Operator {

		private final InputPort exampleSetInput = getInputPorts().createPort("example set", ExampleSet.class);
		private final OutputPort weightsOutput = getOutputPorts().createPort("weights");
		private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");

		public Weights(OperatorDescription description) {
			super(description);
		}

		@Override
		public void doWork() throws OperatorException {
			ExampleSet exampleSet = exampleSetInput.getData(ExampleSet.class);
			Attribute label = exampleSet.getAttributes().getLabel();
			if (label == null) {
				throw new UserError(this, "missing_label_attribute");
			}
			AttributeWeights weights = new AttributeWeights(exampleSet);
			for (Attribute attribute : numerical(exampleSet)) {
				weights.setWeight(attribute.getName(), Math.abs(correlation(exampleSet, attribute, label)));
			}
			weightsOutput.deliver(weights);
			exampleSetOutput.deliver(exampleSet);
		}
	}

	/** weights_to_data. */
	public static class ToData extends Operator {

		private final InputPort weightsInput = getInputPorts().createPort("attribute weights", AttributeWeights.class);
		private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");

		public ToData(OperatorDescription description) {
			super(description);
		}

		@Override
		public void doWork() throws OperatorException {
			AttributeWeights weights = weightsInput.getData(AttributeWeights.class);
			weights.sort(-1, 0);
			Attribute name = AttributeFactory.createAttribute("Attribute", Ontology.NOMINAL);
			Attribute weight = AttributeFactory.createAttribute("Weight", Ontology.REAL);
			ExampleSetBuilder builder = ExampleSets.from(name, weight);
			for (String attributeName : weights.getAttributeNames()) {
				builder.addRow(new double[] { name.getMapping().mapString(attributeName), weights.getWeight(attributeName) });
			}
			exampleSetOutput.deliver(builder.build());
		}
	}
}
