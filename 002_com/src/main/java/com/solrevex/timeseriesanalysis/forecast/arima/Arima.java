package com.solrevex.timeseriesanalysis.forecast.arima;

import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.forecast.ForecastModel;
import com.solrevex.timeseriesanalysis.forecast.arima.utils.ArimaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ARIMA(p, d, q) forecast with given coefficients (see {@link ArimaUtils} for the model). Build
 * it with {@link ArimaBuilder} or train it with {@link ArimaTrainer}. Without residuals (or with
 * residuals of another series) the residuals are computed from the series to forecast.
 *
 * @param <I>
 *            the type of the index values
 */
public class Arima<I extends Serializable> extends ForecastModel<I, Double> {

	private static final long serialVersionUID = -6489447383003052826L;

	private double[] arCoefficients = new double[0];
	private double[] maCoefficients = new double[0];
	private double constant = 0;
	private int d = 0;
	private double[] residuals = null;

	protected Arima() {
	}

	@Override
	public String getName() {
		return "ARIMA";
	}

	@Override
	protected SeriesValues<Double> forecastValues(IndexDimension<I> indexDimension, SeriesValues<Double> seriesValues,
			String forecastSeriesName) {
		double[] forecast = ArimaUtils.forecast(getFiniteValues(seriesValues), arCoefficients, maCoefficients, constant,
				d, residuals, forecastHorizon);
		List<Double> values = new ArrayList<>();
		for (double value : forecast) {
			values.add(value);
		}
		return new RealValues(values, false, forecastSeriesName);
	}

	/** null means no AR terms. */
	public void setArCoefficients(double[] arCoefficients) {
		this.arCoefficients = arCoefficients == null ? new double[0] : arCoefficients.clone();
	}

	/** null means no MA terms. */
	public void setMaCoefficients(double[] maCoefficients) {
		this.maCoefficients = maCoefficients == null ? new double[0] : maCoefficients.clone();
	}

	public void setConstant(double constant) {
		this.constant = constant;
	}

	public void setD(int d) {
		if (d < 0) {
			throw new IllegalIndexArgumentException("d", d, IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
		}
		this.d = d;
	}

	/** The residuals of the differenced training series, null to compute them when forecasting. */
	public void setResiduals(double[] residuals) {
		this.residuals = residuals == null ? null : residuals.clone();
	}

	@Override
	public Arima<I> copy() {
		Arima<I> copy = new Arima<>();
		copy.setArCoefficients(arCoefficients);
		copy.setMaCoefficients(maCoefficients);
		copy.setConstant(constant);
		copy.setD(d);
		copy.setResiduals(residuals);
		copy.setForecastHorizon(forecastHorizon);
		copy.setForecastSeriesName(forecastSeriesName);
		return copy;
	}

	@Override
	public String toString() {
		return "ARIMA(" + arCoefficients.length + ", " + d + ", " + maCoefficients.length + ") [ar="
				+ Arrays.toString(arCoefficients) + ", ma=" + Arrays.toString(maCoefficients) + ", constant=" + constant
				+ "]";
	}
}
