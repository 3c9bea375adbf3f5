/*
 * Stand-in for the absent host program: discretizes into bins of equal width between the minimum
 * and the maximum.
 */
package com.solrevex.operator.preprocessing.discretization;

import com.solrevex.operator.OperatorDescription;

public class BinDiscretization extends AbstractDiscretizationOperator {

	public BinDiscretization(OperatorDescription description) {
		super(description);
	}

	@Override
	protected double[] getUpperBounds(double[] sortedValues, int bins) {
		double min = sortedValues[0];
		double width = (sortedValues[sortedValues.length - 1] - min) / bins;
		double[] bounds = new double[bins];
		for (int i = 0; i < bins; i++) {
			bounds[i] = min + (i + 1) * width;
		}
		return bounds;
	}
}
