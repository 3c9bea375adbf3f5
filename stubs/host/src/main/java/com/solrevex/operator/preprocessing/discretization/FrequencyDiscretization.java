/*
 * Stand-in for the absent host program: discretizes into bins holding about equally many values;
 * a bin's upper bound lies halfway between its largest value and the next bin's smallest.
 */
package com.solrevex.operator.preprocessing.discretization;

import com.solrevex.operator.OperatorDescription;

public class FrequencyDiscretization extends AbstractDiscretizationOperator {

	public FrequencyDiscretization(OperatorDescription description) {
		super(description);
	}

	@Override
	protected double[] getUpperBounds(double[] sortedValues, int bins) {
		double[] bounds = new double[bins];
		for (int i = 0; i < bins - 1; i++) {
			int last = (int) Math.round((double) (i + 1) * sortedValues.length / bins) - 1;
			last = Math.max(0, Math.min(sortedValues.length - 2, last));
			bounds[i] = (sortedValues[last] + sortedValues[last + 1]) / 2;
		}
		return bounds;
	}
}
