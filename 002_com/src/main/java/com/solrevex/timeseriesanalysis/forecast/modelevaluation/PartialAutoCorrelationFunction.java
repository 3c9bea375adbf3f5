/*
 * Computes the sample partial autocorrelations for lags 1 to maxLag. evaluate first rejects series
 * with missing or infinite values, then hands over to the inherited evaluation. compute runs the
 * Durbin-Levinson recursion over the autocorrelations.
 */
package com.solrevex.timeseriesanalysis.forecast.modelevaluation;

import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

/**
 * The sample partial auto correlation function, computed from the auto correlations with the
 * Durbin-Levinson recursion. The series must not contain missing or infinite values.
 */
public class PartialAutoCorrelationFunction extends EvaluationFunction {

	private static final long serialVersionUID = -1398398946218745384L;

	public PartialAutoCorrelationFunction(int maxLag) {
		super(maxLag);
	}

	@Override
	public String getName() {
		return "partial autocorrelation";
	}

	@Override
	public String getPostFix() {
		return "_pacf";
	}

	@Override
	public RealValues evaluate(SeriesValues<Double> seriesValues) {
		if (seriesValues == null) {
			throw new ArgumentIsNullException("series values");
		}
		// A missing value would become NaN in the inherited evaluation and, through the mean,
		// spoil every autocorrelation.
		if (seriesValues.hasMissingValues()) {
			throw new SeriesContainsInvalidValuesException(seriesValues.getName(),
					SeriesContainsInvalidValuesException.InvalidValuesType.NAN);
		}
		if (seriesValues.getValues().stream().anyMatch(value -> value.isInfinite())) {
			throw new SeriesContainsInvalidValuesException(seriesValues.getName(),
					SeriesContainsInvalidValuesException.InvalidValuesType.INFINITE);
		}
		return super.evaluate(seriesValues);
	}

	@Override
	protected double[] compute(double[] values) {
		double[] rho = autoCorrelations(values, maxLag);
		double[] result = new double[maxLag];
		double[] phi = new double[maxLag + 1];
		double[] previousPhi = new double[maxLag + 1];
		for (int k = 1; k <= maxLag; k++) {
			double numerator = rho[k];
			double denominator = 1;
			for (int j = 1; j < k; j++) {
				numerator -= previousPhi[j] * rho[k - j];
				denominator -= previousPhi[j] * rho[j];
			}
			// The lag-k partial autocorrelation; for example, rho1 0.5 and rho2 0.25 give 0.5 at k
			// 1, then (0.25 - 0.25) / (1 - 0.25) = 0 at k 2.
			phi[k] = numerator / denominator;
			for (int j = 1; j < k; j++) {
				// Reads only previousPhi, so coefficients written in this step are never read
				// again in the same step.
				phi[j] = previousPhi[j] - phi[k] * previousPhi[k - j];
			}
			result[k - 1] = phi[k];
			// Keeps the k + 1 coefficients of this order for the next order.
			System.arraycopy(phi, 0, previousPhi, 0, k + 1);
		}
		return result;
	}
}
