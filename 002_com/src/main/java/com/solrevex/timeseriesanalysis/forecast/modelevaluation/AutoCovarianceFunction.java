/*
 * Evaluates the sample autocovariances, normalized by the series length, for lags 1 to maxLag,
 * named with the postfix _acvf.
 */
package com.solrevex.timeseriesanalysis.forecast.modelevaluation;

import java.util.Arrays;

/**
 * The sample auto covariance function.
 */
public class AutoCovarianceFunction extends EvaluationFunction {

	private static final long serialVersionUID = -3658066207036651361L;

	public AutoCovarianceFunction(int maxLag) {
		super(maxLag);
	}

	@Override
	public String getName() {
		return "autocovariance";
	}

	@Override
	public String getPostFix() {
		return "_acvf";
	}

	@Override
	protected double[] compute(double[] values) {
		// Drops the lag-0 entry, the variance.
		return Arrays.copyOfRange(autoCovariances(values, maxLag), 1, maxLag + 1);
	}
}
