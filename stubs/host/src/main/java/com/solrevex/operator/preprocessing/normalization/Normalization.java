/*
 * Stand-in for the absent host program: the operator that rescales the selected numerical
 * attributes by a method: Z-transformation (mean 0, standard deviation 1), range transformation
 * (onto min to max), proportion transformation (each value's share of the attribute's sum) or
 * interquartile range (the median subtracted, divided by the distance of the quartiles). An
 * attribute without spread gets 0 (min for a range). Ports: "example set input"; "example set
 * output", "original" and "preprocessing model" (the rescaling, to apply to other data). Turbo Prep
 * creates it by class and sets its parameters.
 */
package com.solrevex.operator.preprocessing.normalization;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.preprocessing.PreprocessingModel;
import com.solrevex.operator.preprocessing.PreprocessingOperator;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.tools.Ontology;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Normalization extends PreprocessingOperator {

	private static final String[] METHODS = { "Z-transformation", "range transformation", "proportion transformation",
			"interquartile range" };

	public Normalization(OperatorDescription description) {
		super(description);
	}

	@Override
	public PreprocessingModel createPreprocessingModel(ExampleSet exampleSet) throws OperatorException {
		int method = getParameterAsInt("method");
		Map<String, double[]> scaleAndOffset = new HashMap<>();
		for (Attribute attribute : exampleSet.getAttributes()) {
			double[] values = exampleSet.size() == 0 ? new double[0]
					: java.util.stream.StreamSupport.stream(exampleSet.spliterator(), false).mapToDouble(example -> example.getValue(attribute))
							.filter(value -> !Double.isNaN(value)).sorted().toArray();
			double center;
			double spread;
			double target = 0;
			switch (method) {
				case 1:
					center = values.length == 0 ? 0 : values[0];
					target = getParameterAsDouble("min");
					spread = values.length == 0 ? 0 : (values[values.length - 1] - center) / (getParameterAsDouble("max") - target);
					break;
				case 2:
					center = 0;
					spread = Arrays.stream(values).sum();
					break;
				case 3:
					center = quantile(values, 0.5);
					spread = quantile(values, 0.75) - quantile(values, 0.25);
					break;
				default:
					center = Arrays.stream(values).average().orElse(0);
					spread = Math.sqrt(Arrays.stream(values).map(value -> (value - center) * (value - center)).sum() / (values.length - 1));
			}
			double scale = spread == 0 || Double.isNaN(spread) ? 0 : 1 / spread;
			scaleAndOffset.put(attribute.getName(), new double[] { scale, target - center * scale });
		}
		return new LinearNormalizationModel(exampleSet, scaleAndOffset);
	}

	private static double quantile(double[] sorted, double share) {
		return sorted.length == 0 ? 0 : sorted[(int) Math.round(share * (sorted.length - 1))];
	}

	@Override
	public Class<? extends PreprocessingModel> getPreprocessingModelClass() {
		return LinearNormalizationModel.class;
	}

	@Override
	protected Collection<AttributeMetaData> modifyAttributeMetaData(ExampleSetMetaData emd, AttributeMetaData amd) {
		return Collections.singleton(amd);
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.NUMERICAL };
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeCategory("method", "How the values are rescaled.", METHODS, 0));
		types.add(new ParameterTypeDouble("min", "The minimum of a range transformation.", Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY, 0));
		types.add(new ParameterTypeDouble("max", "The maximum of a range transformation.", Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY, 1));
		return types;
	}

	/** Rescales each attribute it knows by name as value * scale + offset. */
	public static class LinearNormalizationModel extends AbstractNormalizationModel {

		private static final long serialVersionUID = 1L;

		private final Map<String, double[]> scaleAndOffset;

		LinearNormalizationModel(ExampleSet exampleSet, Map<String, double[]> scaleAndOffset) {
			super(exampleSet);
			this.scaleAndOffset = scaleAndOffset;
		}

		@Override
		public double computeValue(Attribute attribute, double value) {
			double[] linear = scaleAndOffset.get(attribute.getName());
			return linear == null ? value : value * linear[0] + linear[1];
		}
	}
}
