/*
 * Stand-in for the absent host program: outlier detection over the regular numerical attributes
 * (Euclidean distances). detect_outlier_distances flags exactly the number_of_outliers examples
 * farthest from their number_of_neighbors-th nearest neighbour (ties in row order) with the special
 * nominal attribute "outlier" (true or false); detect_outlier_lof (LocalOutlierFactor) gives each
 * example its local outlier factor as the real "outlier" score: its neighbours' mean local
 * reachability density divided by its own. Ports: "example set input"; "example set output".
 */
package com.solrevex.operator.preprocessing.outlier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.tools.Ontology;

public class OutlierDetection extends Operator {

	private final InputPort exampleSetInput = getInputPorts().createPort("example set input", ExampleSet.class);
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");

	public OutlierDetection(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet result = exampleSetInput.getData(ExampleSet.class).clone();
		List<Attribute> attributes = new ArrayList<>();
		for (Attribute attribute : result.getAttributes()) {
			if (attribute.isNumerical()) {
				attributes.add(attribute);
			}
		}
		int n = result.size();
		int k = Math.max(1, Math.min(n - 1, getParameterAsInt("number_of_neighbors")));
		double[][] distances = new double[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < i; j++) {
				double sum = 0;
				for (Attribute attribute : attributes) {
					double difference = result.getExample(i).getValue(attribute) - result.getExample(j).getValue(attribute);
					sum += difference * difference;
				}
				distances[i][j] = distances[j][i] = Math.sqrt(sum);
			}
		}
		double[] kDistances = new double[n];
		int[][] neighbours = new int[n][];
		for (int i = 0; i < n; i++) {
			int row = i;
			neighbours[i] = IntStream.range(0, n).filter(j -> j != row).boxed()
					.sorted((a, b) -> Double.compare(distances[row][a], distances[row][b])).limit(k).mapToInt(Integer::intValue).toArray();
			kDistances[i] = neighbours[i].length == 0 ? 0 : distances[i][neighbours[i][k - 1]];
		}
		Attribute outlier = AttributeFactory.createAttribute("outlier", scores() ? Ontology.REAL : Ontology.BINOMINAL);
		result.getExampleTable().addAttribute(outlier);
		result.getAttributes().setSpecialAttribute(outlier, "outlier");
		if (scores()) {
			double[] densities = new double[n];
			for (int i = 0; i < n; i++) {
				int row = i;
				densities[i] = 1 / Arrays.stream(neighbours[i]).mapToDouble(j -> Math.max(kDistances[j], distances[row][j])).average().orElse(0);
			}
			for (int i = 0; i < n; i++) {
				double factor = Arrays.stream(neighbours[i]).mapToDouble(j -> densities[j]).average().orElse(densities[i]) / densities[i];
				result.getExample(i).setValue(outlier, Double.isNaN(factor) ? 1 : factor);
			}
		} else {
			boolean[] flagged = new boolean[n];
			IntStream.range(0, n).boxed().sorted((a, b) -> Double.compare(kDistances[b], kDistances[a]))
					.limit(getParameterAsInt("number_of_outliers")).forEach(i -> flagged[i] = true);
			for (int i = 0; i < n; i++) {
				result.getExample(i).setValue(outlier, outlier.getMapping().mapString(Boolean.toString(flagged[i])));
			}
		}
		exampleSetOutput.deliver(result);
	}

	/** Whether the outlier attribute holds scores rather than flags. */
	protected boolean scores() {
		return false;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeInt("number_of_neighbors", "The neighbour whose distance counts.", 1, Integer.MAX_VALUE, 10));
		types.add(new ParameterTypeInt("number_of_outliers", "The number of examples flagged.", 1, Integer.MAX_VALUE, 10));
		return types;
	}

	/** detect_outlier_lof. */
	public static class LocalOutlierFactor extends OutlierDetection {

		public LocalOutlierFactor(OperatorDescription description) {
			super(description);
		}

		@Override
		protected boolean scores() {
			return true;
		}
	}
}
