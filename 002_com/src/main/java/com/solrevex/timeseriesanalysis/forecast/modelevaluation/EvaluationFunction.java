package com.solrevex.timeseriesanalysis.forecast.modelevaluation;

import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A function of the lag, evaluated on a series for the lags 1 to the maximum lag (which may be the
 * length of the series), e.g. to check the residuals of a forecast model. Missing values give NaN
 * results unless a function rejects them.
 */
public abstract class EvaluationFunction implements Serializable {

	private static final long serialVersionUID = -3270458286683102016L;

	protected final int maxLag;

	protected EvaluationFunction(int maxLag) {
		if (maxLag <= 0) {
			throw new IllegalIndexArgumentException("maximum lag", maxLag,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		}
		this.maxLag = maxLag;
	}

	public abstract String getName();

	/** The postfix of the names of the evaluated series. */
	public abstract String getPostFix();

	/**
	 * Returns the values for the lags 1 to the maximum lag, named after the series values with the
	 * postfix.
	 */
	public RealValues evaluate(SeriesValues<Double> seriesValues) {
		if (seriesValues == null) {
			throw new ArgumentIsNullException("series values");
		}
		if (maxLag > seriesValues.getLength()) {
			throw new IllegalIndexArgumentException("maximum lag", maxLag,
					IllegalIndexArgumentException.IllegalIndexArgumentType.OUT_OF_RANGE);
		}
		double[] values = new double[seriesValues.getLength()];
		for (int i = 0; i < values.length; i++) {
			Double value = seriesValues.getValue(i);
			values[i] = value == null ? Double.NaN : value;
		}
		List<Double> result = new ArrayList<>();
		for (double value : compute(values)) {
			result.add(value);
		}
		return new RealValues(result, false, seriesValues.getName() + getPostFix());
	}

	/** Returns the function values for the lags 1 to {@link #maxLag}. */
	protected abstract double[] compute(double[] values);

	/**
	 * Returns the sample auto covariances (normalized by the length) for the lags 0 to maxLag.
	 */
	protected static double[] autoCovariances(double[] values, int maxLag) {
		double mean = 0;
		for (double value : values) {
			mean += value / values.length;
		}
		double[] covariances = new double[maxLag + 1];
		for (int lag = 0; lag <= maxLag; lag++) {
			double sum = 0;
			for (int t = 0; t + lag < values.length; t++) {
				sum += (values[t] - mean) * (values[t + lag] - mean);
			}
			covariances[lag] = sum / values.length;
		}
		return covariances;
	}

	/** Returns the auto correlations for the lags 0 to maxLag. */
	protected static double[] autoCorrelations(double[] values, int maxLag) {
		double[] correlations = autoCovariances(values, maxLag);
		double variance = correlations[0];
		for (int lag = 0; lag <= maxLag; lag++) {
			correlations[lag] /= variance;
		}
		return correlations;
	}
}
