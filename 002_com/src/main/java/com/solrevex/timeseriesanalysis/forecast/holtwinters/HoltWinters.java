/*
 * Forecasts a real series by Holt-Winters triple exponential smoothing, with additive or
 * multiplicative seasons. The setters check each setting as it is stored. forecastValues starts
 * the level and trend from the first two seasons and the seasonal indices from the first season,
 * then smooths all three over the remaining values with alpha, beta and gamma. Finally it extends
 * the last level and trend forecastHorizon steps and reuses the last fitted season for each step.
 * copy passes each setting back through the setters.
 */
package com.solrevex.timeseriesanalysis.forecast.holtwinters;

import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.forecast.ForecastModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holt-Winters triple exponential smoothing with level, trend and seasonal component. The
 * components start from the first two seasons (level: mean of the first season, trend: mean
 * change per step between the first two seasons) and are smoothed over the rest of the series with
 * the factors alpha, beta and gamma. Build it with {@link HoltWintersBuilder}.
 *
 * @param <I>
 *            the type of the index values
 */
public class HoltWinters<I extends Serializable> extends ForecastModel<I, Double> {

	private static final long serialVersionUID = -4281760616612367770L;

	/** How the seasonal component combines with level and trend. */
	public enum SeasonalModel {
		ADDITIVE, MULTIPLICATIVE
	}

	private double alpha;
	private double beta;
	private double gamma;
	private int period;
	private SeasonalModel modelType;

	protected HoltWinters() {
	}

	@Override
	public String getName() {
		return "Holt-Winters";
	}

	@Override
	protected SeriesValues<Double> forecastValues(IndexDimension<I> indexDimension, SeriesValues<Double> seriesValues,
			String forecastSeriesName) {
		double[] x = getFiniteValues(seriesValues);
		int n = x.length;
		// Both start means need a full season each, so at least two seasons are required; for
		// example, period 4 needs at least 8 values.
		if (n < 2 * period) {
			throw new IllegalArgumentException("Length of " + seriesValues.getName() + " (" + n
					+ ") has to be at least two periods (" + 2 * period + ").");
		}
		boolean additive = modelType == SeasonalModel.ADDITIVE;
		double firstMean = 0;
		double secondMean = 0;
		for (int i = 0; i < period; i++) {
			firstMean += x[i] / period;
			secondMean += x[i + period] / period;
		}
		double level = firstMean;
		// The trend is the mean change per step between the two seasons; for example, means 10 and
		// 14 with period 4 give 1 per step.
		double trend = (secondMean - firstMean) / period;
		// seasonal holds one index per position, so position t - period always holds the same
		// phase one season earlier.
		double[] seasonal = new double[n];
		for (int i = 0; i < period; i++) {
			// In the multiplicative model this divides by the first-season mean, so a mean of 0
			// gives infinite or NaN indices.
			seasonal[i] = additive ? x[i] - level : x[i] / level;
		}
		for (int t = period; t < n; t++) {
			double previousSeasonal = seasonal[t - period];
			double newLevel = alpha * (additive ? x[t] - previousSeasonal : x[t] / previousSeasonal)
					+ (1 - alpha) * (level + trend);
			// Reads the old level, so level may only be replaced after this line and the seasonal
			// update.
			trend = beta * (newLevel - level) + (1 - beta) * trend;
			seasonal[t] = gamma * (additive ? x[t] - newLevel : x[t] / newLevel) + (1 - gamma) * previousSeasonal;
			level = newLevel;
		}
		List<Double> values = new ArrayList<>();
		for (int k = 1; k <= forecastHorizon; k++) {
			// Picks the index of the same phase from the last fitted season; with period 4 and n
			// 12, both k 1 and k 5 read position 8.
			double season = seasonal[n - period + (k - 1) % period];
			values.add(additive ? level + k * trend + season : (level + k * trend) * season);
		}
		return new RealValues(values, false, forecastSeriesName);
	}

	public void setAlpha(double alpha) {
		this.alpha = checkFactor("alpha", alpha);
	}

	public void setBeta(double beta) {
		this.beta = checkFactor("beta", beta);
	}

	public void setGamma(double gamma) {
		this.gamma = checkFactor("gamma", gamma);
	}

	private static double checkFactor(String name, double value) {
		// Written negated so that NaN, for which both comparisons are false, is rejected too.
		if (!(value >= 0 && value <= 1)) {
			throw new IllegalArgumentException(name + " has to be between 0 and 1. Was: " + value);
		}
		return value;
	}

	public void setPeriod(int period) {
		if (period <= 0) {
			throw new IllegalIndexArgumentException("period", period,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		}
		this.period = period;
	}

	public void setModelType(SeasonalModel modelType) {
		if (modelType == null) {
			throw new ArgumentIsNullException("seasonal model");
		}
		this.modelType = modelType;
	}

	@Override
	public HoltWinters<I> copy() {
		HoltWinters<I> copy = new HoltWinters<>();
		copy.setAlpha(alpha);
		copy.setBeta(beta);
		copy.setGamma(gamma);
		copy.setPeriod(period);
		copy.setModelType(modelType);
		copy.setForecastHorizon(forecastHorizon);
		copy.setForecastSeriesName(forecastSeriesName);
		return copy;
	}

	@Override
	public String toString() {
		return "Holt-Winters [alpha=" + alpha + ", beta=" + beta + ", gamma=" + gamma + ", period=" + period
				+ ", model=" + modelType + "]";
	}
}
