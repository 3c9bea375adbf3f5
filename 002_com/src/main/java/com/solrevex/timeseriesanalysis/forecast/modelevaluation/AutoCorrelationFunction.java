/*
 * Evaluates the sample autocorrelations for lags 1 to maxLag and names the result with the postfix
 * _acf.
 */
package com.solrevex.timeseriesanalysis.forecast.modelevaluation;

import java.util.Arrays;

/**
 * The sample auto correlation function.
 */
public class AutoCorrelationFunction extends EvaluationFunction {

	private static final long serialVersionUID = 7713283196410813155L;

	public AutoCorrelationFunction(int maxLag) {
		super(maxLag);
	}

	@Override
	public String getName() {
		return "autocorrelation";
	}

	@Override
	public String getPostFix() {
		return "_acf";
	}

	@Override
	protected double[] compute(double[] values) {
		// Drops the lag-0 entry, which is the variance divided by itself.
		return Arrays.copyOfRange(autoCorrelations(values, maxLag), 1, maxLag + 1);
	}
}
