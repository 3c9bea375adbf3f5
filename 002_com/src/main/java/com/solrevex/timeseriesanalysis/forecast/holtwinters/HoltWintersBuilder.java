/*
 * Configures one HoltWinters instance through chained calls, starting from defaults set in the
 * constructor. Each chained method writes straight into that shared instance and returns the
 * builder, and build hands back the instance itself.
 */
package com.solrevex.timeseriesanalysis.forecast.holtwinters;

import java.io.Serializable;

public class HoltWintersBuilder<I extends Serializable> {
	/**
	 * Created once per builder, so every build call returns this same object, and later chained
	 * calls still change an instance already returned.
	 */
	private HoltWinters<I> holtWinters = new HoltWinters<>();

	/**
	 * These defaults hold for any setting the caller never chains.
	 */
	public HoltWintersBuilder() {
		holtWinters.setAlpha(0.5);
		holtWinters.setBeta(0.1);
		holtWinters.setGamma(0.5);
		holtWinters.setPeriod(12);
		holtWinters.setModelType(HoltWinters.SeasonalModel.ADDITIVE);
		holtWinters.setForecastHorizon(1);
		holtWinters.setForecastSeriesName("Forecast");
	}

	public HoltWintersBuilder<I> alpha(double alpha) {
		holtWinters.setAlpha(alpha);
		return this;
	}

	public HoltWintersBuilder<I> beta(double beta) {
		holtWinters.setBeta(beta);
		return this;
	}

	public HoltWintersBuilder<I> gamma(double gamma) {
		holtWinters.setGamma(gamma);
		return this;
	}

	/**
	 * Same effect as chaining alpha, beta and gamma in that order.
	 */
	public HoltWintersBuilder<I> alphaBetaGamma(double alpha, double beta,
			double gamma) {
		holtWinters.setAlpha(alpha);
		holtWinters.setBeta(beta);
		holtWinters.setGamma(gamma);
		return this;
	}

	public HoltWintersBuilder<I> period(int period) {
		holtWinters.setPeriod(period);
		return this;
	}

	public HoltWintersBuilder<I> modelType(HoltWinters.SeasonalModel seasonalModel) {
		holtWinters.setModelType(seasonalModel);
		return this;
	}

	public HoltWintersBuilder<I> forecastHorizon(int forecastHorizon) {
		holtWinters.setForecastHorizon(forecastHorizon);
		return this;
	}

	public HoltWintersBuilder<I> forecastSeriesName(String seriesName) {
		holtWinters.setForecastSeriesName(seriesName);
		return this;
	}

	public HoltWinters<I> build() {
		return holtWinters;
	}

}
