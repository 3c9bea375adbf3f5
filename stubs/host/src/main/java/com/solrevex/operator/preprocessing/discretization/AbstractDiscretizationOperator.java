/*
 * Stand-in for the absent host program: the common part of the discretization operators. Each
 * selected numerical attribute gets number_of_bins ranges, named by range_name_type: "long"
 * ("range1 [-∞ - 2.5]"), "short" ("range1") or "interval" ("[-∞ - 2.5]").
 */
package com.solrevex.operator.preprocessing.discretization;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.preprocessing.PreprocessingModel;
import com.solrevex.operator.preprocessing.PreprocessingOperator;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.container.Tupel;

public abstract class AbstractDiscretizationOperator extends PreprocessingOperator {

	public static final String PARAMETER_NUMBER_OF_BINS = "number_of_bins";
	public static final String PARAMETER_RANGE_NAME_TYPE = "range_name_type";
	public static final String[] RANGE_NAME_TYPES = { "long", "short", "interval" };

	protected AbstractDiscretizationOperator(OperatorDescription description) {
		super(description);
	}

	/** The upper bounds of the bins (the last one is made infinite), ascending, for the sorted values. */
	protected abstract double[] getUpperBounds(double[] sortedValues, int bins);

	@Override
	public PreprocessingModel createPreprocessingModel(ExampleSet exampleSet) throws OperatorException {
		int bins = getParameterAsInt(PARAMETER_NUMBER_OF_BINS);
		int nameType = getParameterAsInt(PARAMETER_RANGE_NAME_TYPE);
		Map<String, SortedSet<Tupel<Double, String>>> ranges = new HashMap<>();
		for (Attribute attribute : exampleSet.getAttributes()) {
			if (!attribute.isNumerical()) {
				continue;
			}
			double[] values = new double[exampleSet.size()];
			int count = 0;
			for (Example example : exampleSet) {
				double value = example.getValue(attribute);
				if (!Double.isNaN(value)) {
					values[count++] = value;
				}
			}
			double[] sorted = java.util.Arrays.copyOf(values, count);
			java.util.Arrays.sort(sorted);
			double[] bounds = count == 0 ? new double[] { Double.POSITIVE_INFINITY } : getUpperBounds(sorted, bins);
			bounds[bounds.length - 1] = Double.POSITIVE_INFINITY;
			SortedSet<Tupel<Double, String>> attributeRanges = new TreeSet<>();
			double lower = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < bounds.length; i++) {
				String interval = "[" + format(lower) + " - " + format(bounds[i]) + "]";
				String name = nameType == 1 ? "range" + (i + 1) : nameType == 2 ? interval : "range" + (i + 1) + " " + interval;
				attributeRanges.add(new Tupel<>(bounds[i], name));
				lower = bounds[i];
			}
			ranges.put(attribute.getName(), attributeRanges);
		}
		return new DiscretizationModel(exampleSet, ranges);
	}

	private static String format(double value) {
		return Double.isInfinite(value) ? (value > 0 ? "∞" : "-∞") : Double.toString(value);
	}

	@Override
	public Class<? extends PreprocessingModel> getPreprocessingModelClass() {
		return DiscretizationModel.class;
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
		types.add(new ParameterTypeInt(PARAMETER_NUMBER_OF_BINS, "The number of bins.", 2, Integer.MAX_VALUE, 2));
		types.add(new ParameterTypeCategory(PARAMETER_RANGE_NAME_TYPE, "How the ranges are named.", RANGE_NAME_TYPES, 0));
		return types;
	}
}
