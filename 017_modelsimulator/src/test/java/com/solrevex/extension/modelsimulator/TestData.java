package com.solrevex.extension.modelsimulator;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.operator.learner.PredictionModel;
import com.solrevex.tools.Ontology;

import java.util.ArrayList;
import java.util.List;

/**
 * Example sets made for the tests, and a plain linear model to apply to them.
 */
public final class TestData {

	private TestData() {
	}

	/**
	 * An example set of the named columns: double[] columns are real, String[] columns nominal
	 * (null is missing). A name "label:x" makes column x the label.
	 */
	public static ExampleSet exampleSet(Object... namesAndColumns) {
		List<Attribute> attributes = new ArrayList<>();
		Attribute label = null;
		for (int i = 0; i < namesAndColumns.length; i += 2) {
			String name = (String) namesAndColumns[i];
			boolean isLabel = name.startsWith("label:");
			Attribute attribute = AttributeFactory.createAttribute(isLabel ? name.substring(6) : name,
					namesAndColumns[i + 1] instanceof double[] ? Ontology.REAL : Ontology.NOMINAL);
			attributes.add(attribute);
			label = isLabel ? attribute : label;
		}
		int size = namesAndColumns[1] instanceof double[] ? ((double[]) namesAndColumns[1]).length : ((String[]) namesAndColumns[1]).length;
		ExampleSetBuilder builder = ExampleSets.from(attributes);
		for (int row = 0; row < size; row++) {
			double[] values = new double[attributes.size()];
			for (int column = 0; column < attributes.size(); column++) {
				Object data = namesAndColumns[2 * column + 1];
				if (data instanceof double[]) {
					values[column] = ((double[]) data)[row];
				} else {
					String value = ((String[]) data)[row];
					values[column] = value == null ? Double.NaN : attributes.get(column).getMapping().mapString(value);
				}
			}
			builder.addRow(values);
		}
		if (label != null) {
			builder.withRole(label, Attributes.LABEL_NAME);
		}
		return builder.build();
	}

	/** The values of the named column, row by row; nominal columns as strings. */
	public static Object[] column(ExampleSet exampleSet, String name) {
		Attribute attribute = exampleSet.getAttributes().get(name);
		Object[] values = new Object[exampleSet.size()];
		for (int row = 0; row < values.length; row++) {
			Example example = exampleSet.getExample(row);
			double value = example.getValue(attribute);
			values[row] = attribute.isNominal() && !Double.isNaN(value) ? example.getValueAsString(attribute) : (Object) value;
		}
		return values;
	}

	/**
	 * A model whose score is intercept + the weighted sum of attributes. For a numerical label the
	 * score is the prediction; for a nominal label of the values "no" and "yes" it is the
	 * confidence of "yes" (bounded to [0, 1]), and "yes" is predicted from 0.5 on.
	 */
	public static class LinearModel extends PredictionModel {

		private static final long serialVersionUID = 1L;

		private final String[] names;
		private final double[] weights;
		private final double intercept;

		public LinearModel(ExampleSet training, double intercept, String[] names, double... weights) {
			super(training);
			this.intercept = intercept;
			this.names = names;
			this.weights = weights;
		}

		@Override
		public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) {
			for (Example example : exampleSet) {
				double score = intercept;
				for (int i = 0; i < names.length; i++) {
					score += weights[i] * example.getValue(exampleSet.getAttributes().get(names[i]));
				}
				if (predictedLabel.isNominal()) {
					double yes = Math.max(0, Math.min(1, score));
					example.setConfidence("yes", yes);
					example.setConfidence("no", 1 - yes);
					example.setValue(predictedLabel, predictedLabel.getMapping().mapString(yes >= 0.5 ? "yes" : "no"));
				} else {
					example.setValue(predictedLabel, score);
				}
			}
			return exampleSet;
		}
	}
}
