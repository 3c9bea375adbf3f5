/*
 * Stand-in for the absent host program: the k-means clustering is not rebuilt. It makes k clusters
 * of the regular numerical attributes (with estimate_k it does not estimate k but takes maximum_k),
 * seeded with the first k examples; each example joins its nearest seed, and each centroid is the
 * mean of its examples. Outputs the "cluster model" and the "clustered set" (the model applied).
 */
package com.solrevex.operator.clustering;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeInt;

public class KMeans extends Operator {

	private final InputPort exampleSetInput = getInputPorts().createPort("example set", ExampleSet.class);
	private final OutputPort modelOutput = getOutputPorts().createPort("cluster model");
	private final OutputPort clusteredOutput = getOutputPorts().createPort("clustered set");

	public KMeans(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet exampleSet = exampleSetInput.getData(ExampleSet.class);
		int k = Math.max(1, Math.min(exampleSet.size(), getParameterAsInt(getParameterAsBoolean("estimate_k") ? "maximum_k" : "k")));
		List<Attribute> attributes = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Attribute attribute : exampleSet.getAttributes()) {
			if (attribute.isNumerical()) {
				attributes.add(attribute);
				names.add(attribute.getName());
			}
		}
		CentroidClusterModel model = new CentroidClusterModel(exampleSet, k, names, null, false, false);
		for (int i = 0; i < k; i++) {
			model.getCentroid(i).setCentroid(values(exampleSet.getExample(i), attributes));
		}
		int[] clusters = new int[exampleSet.size()];
		for (int row = 0; row < clusters.length; row++) {
			clusters[row] = model.getBestFittingCentroid(values(exampleSet.getExample(row), attributes));
		}
		for (int row = 0; row < clusters.length; row++) {
			model.assignExample(clusters[row], values(exampleSet.getExample(row), attributes));
		}
		model.finishAssign();
		modelOutput.deliver(model);
		clusteredOutput.deliver(model.apply(exampleSet));
	}

	private static double[] values(Example example, List<Attribute> attributes) {
		double[] values = new double[attributes.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = example.getValue(attributes.get(i));
		}
		return values;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeBoolean("estimate_k", "Whether k is estimated (up to maximum_k).", false));
		types.add(new ParameterTypeInt("k", "The number of clusters.", 2, Integer.MAX_VALUE, 5));
		types.add(new ParameterTypeInt("maximum_k", "The largest number of clusters.", 2, Integer.MAX_VALUE, 10));
		return types;
	}
}
