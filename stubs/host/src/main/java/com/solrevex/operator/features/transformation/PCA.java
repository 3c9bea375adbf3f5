/*
 * Stand-in for the absent host program: the operator that replaces the numerical regular attributes
 * by their principal components pc_1, pc_2, ... (the centered values projected on the eigenvectors
 * of their covariance matrix, by decreasing eigenvalue), keeping other attributes. The components
 * kept (dimensionality_reduction): all ("none"), the fewest whose eigenvalues' share reaches
 * variance_threshold ("keep variance"), or number_of_components ("fixed number"). Ports: "example
 * set input"; "example set output" and "original". Turbo Prep creates it by class and sets its
 * parameters.
 */
package com.solrevex.operator.features.transformation;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.tools.Ontology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.stat.correlation.Covariance;

/**
 * apply copies the data into memory, reads the numerical attributes into a row-by-column array,
 * and computes the column means and, with Apache Commons Math, the eigendecomposition of their
 * covariance. It then sorts the eigenvalue indices in descending order, lets numberOfComponents
 * choose how many to keep, removes the numerical attributes, and adds each kept component's
 * centered projection as a new regular attribute. With one example or fewer the covariance is a
 * zero matrix, so every eigenvalue is zero.
 */
public class PCA extends AbstractDataProcessing {

	private static final String[] REDUCTIONS = { "none", "keep variance", "fixed number" };

	public PCA(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet data = MaterializeDataInMemory.materializeExampleSet(exampleSet);
		List<Attribute> numerical = new ArrayList<>();
		data.getAttributes().forEach(attribute -> {
			if (attribute.isNumerical()) {
				numerical.add(attribute);
			}
		});
		double[][] values = new double[data.size()][numerical.size()];
		for (int row = 0; row < values.length; row++) {
			for (int column = 0; column < numerical.size(); column++) {
				values[row][column] = data.getExample(row).getValue(numerical.get(column));
			}
		}
		double[] means = new double[numerical.size()];
		for (int column = 0; column < means.length; column++) {
			int index = column;
			means[column] = Arrays.stream(values).mapToDouble(row -> row[index]).average().orElse(0);
		}
		EigenDecomposition eigen = new EigenDecomposition(values.length > 1 ? new Covariance(values).getCovarianceMatrix()
				: MatrixUtils.createRealMatrix(numerical.size(), numerical.size()));
		Integer[] order = new Integer[numerical.size()];
		Arrays.setAll(order, index -> index);
		Arrays.sort(order, (first, second) -> Double.compare(eigen.getRealEigenvalue(second), eigen.getRealEigenvalue(first)));
		int components = numberOfComponents(Arrays.stream(order).mapToDouble(eigen::getRealEigenvalue).toArray());
		numerical.forEach(data.getAttributes()::remove);
		for (int component = 0; component < components; component++) {
			double[] vector = eigen.getEigenvector(order[component]).toArray();
			Attribute pc = createAttribute(data, "pc_" + (component + 1), Ontology.REAL);
			for (int row = 0; row < values.length; row++) {
				double score = 0;
				for (int column = 0; column < vector.length; column++) {
					score += (values[row][column] - means[column]) * vector[column];
				}
				data.getExample(row).setValue(pc, score);
			}
			data.getAttributes().addRegular(pc);
		}
		return data;
	}

	private int numberOfComponents(double[] eigenvalues) throws OperatorException {
		switch (getParameterAsInt("dimensionality_reduction")) {
			case 1:
				double total = Arrays.stream(eigenvalues).sum();
				double sum = 0;
				for (int count = 1; count <= eigenvalues.length; count++) {
					sum += eigenvalues[count - 1];
					if (sum >= getParameterAsDouble("variance_threshold") * total) {
						return count;
					}
				}
				return eigenvalues.length;
			case 2:
				return Math.min(getParameterAsInt("number_of_components"), eigenvalues.length);
			default:
				return eigenvalues.length;
		}
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeCategory("dimensionality_reduction", "Which components are kept.", REDUCTIONS, 1));
		types.add(new ParameterTypeDouble("variance_threshold", "The share of the variance the kept components explain.", 0, 1, 0.95));
		types.add(new ParameterTypeInt("number_of_components", "The number of components kept.", 1, Integer.MAX_VALUE, 1));
		return types;
	}
}
