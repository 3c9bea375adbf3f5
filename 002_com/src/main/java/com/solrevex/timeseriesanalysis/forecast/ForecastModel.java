/*
 * Base class for forecast models. forecast checks its arguments, asks the subclass for
 * forecastHorizon values through forecastValues, and pairs those values with a new index dimension
 * that continues the input index. The future index values come from
 * getIndexValuesForForecastedValues, and createFutureIndexDimension wraps them in an index
 * dimension of the same type as the input. The horizon and the forecast series name are shared
 * mutable settings that each forecast call reads. getFiniteValues is a helper for subclasses
 * working on real values: it turns the values into a plain array and rejects missing or infinite
 * entries.
 */
package com.solrevex.timeseriesanalysis.forecast;

import com.solrevex.timeseriesanalysis.datamodel.dimension.DefaultIndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.StepSizeDateTimeValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.StepSizeDateValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.StepSizeRealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.TimeValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.exception.IllegalSeriesLengthException;
import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A trained or configured forecast. {@link #forecast} returns the next {@link #forecastHorizon}
 * values after the given series, indexed by the index values that continue its index (a new
 * default index for a default index).
 *
 * @param <I>
 *            the type of the index values
 * @param <V>
 *            the type of the values
 */
public abstract class ForecastModel<I extends Serializable, V extends Serializable>
		implements
			UnivariateSeriesForecast<I, V>,
			Serializable {

	private static final long serialVersionUID = 4170416893066432373L;

	/**
	 * Defaults to one step; setForecastHorizon keeps it positive.
	 */
	protected int forecastHorizon = 1;

	/**
	 * The name given to the forecast values; its setter rejects null.
	 */
	protected String forecastSeriesName = "Forecast";

	/** Returns the forecastHorizon values after the series values, named forecastSeriesName. */
	protected abstract SeriesValues<V> forecastValues(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues,
			String forecastSeriesName);

	public abstract ForecastModel<I, V> copy();

	@Override
	public ISeries<I, V> forecast(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues) {
		// All argument checks run before any subclass work starts.
		if (indexDimension == null) {
			throw new ArgumentIsNullException("index dimension");
		}
		if (seriesValues == null) {
			throw new ArgumentIsNullException("series values");
		}
		// Index value i must belong to series value i.
		if (indexDimension.getLength() != seriesValues.getLength()) {
			throw new IllegalSeriesLengthException(indexDimension.getName(), seriesValues.getName());
		}
		// The forecast values are computed before the future index is built.
		SeriesValues<V> values = forecastValues(indexDimension, seriesValues, forecastSeriesName);
		SeriesBuilder<ISeries<I, V>> builder = SeriesBuilders.builder();
		return builder.indexDimension(createFutureIndexDimension(indexDimension)).addSeriesValues(values).build();
	}

	/**
	 * Returns the next forecastHorizon index values after the index dimension. Real and time
	 * indices continue with their mean step, step size indices with their step size.
	 */
	@SuppressWarnings("unchecked")
	protected List<I> getIndexValuesForForecastedValues(IndexDimension<I> indexDimension, int forecastHorizon) {
		int n = indexDimension.getLength();
		SeriesBuilder.IndexType type = indexDimension.getIndexType();
		// A mean step needs two index values. The default index is exempt because it produces
		// index values past its own length.
		if (n < 2 && type != SeriesBuilder.IndexType.DEFAULT) {
			throw new IllegalArgumentException("The index dimension " + indexDimension.getName()
					+ " needs at least 2 values to continue it.");
		}
		// The mean step is (last - first) / (n - 1), taken from the two ends alone.
		Object first = indexDimension.getIndexValue(0);
		Object last = indexDimension.getIndexValue(n - 1);
		List<Object> values = new ArrayList<>();
		for (int k = 1; k <= forecastHorizon; k++) {
			switch (type) {
				case REAL:
					// For example, a real index 0, 1, 3 has a mean step of 3 / 2 = 1.5, so k = 1
					// gives 4.5 and k = 2 gives 6.0.
					values.add((Double) last + k * ((Double) last - (Double) first) / (n - 1));
					break;
				case STEP_SIZE_REAL:
					// Step size indices use their exact step: last + k * step.
					values.add((Double) last + k * ((StepSizeRealValues) indexDimension).getStepSize());
					break;
				case TIME:
					// For example, a time index 00:00, 00:05, 00:10 has a step of 5 minutes, so k
					// = 1 gives 00:15.
					values.add(((Instant) last).plus(Duration.between((Instant) first, (Instant) last).dividedBy(n - 1)
							.multipliedBy(k)));
					break;
				default:
					// the default and the date step size indices compute their values past their length
					values.add(indexDimension.getIndexValue(n - 1 + k));
			}
		}
		// The values are typed as Object, so the list is cast through List<?> to the index value
		// type.
		return (List<I>) (List<?>) values;
	}

	@SuppressWarnings("unchecked")
	private IndexDimension<I> createFutureIndexDimension(IndexDimension<I> indexDimension) {
		// These values are computed for every type, even the default index, which uses only the
		// horizon.
		List<?> values = getIndexValuesForForecastedValues(indexDimension, forecastHorizon);
		String name = indexDimension.getName();
		switch (indexDimension.getIndexType()) {
			case DEFAULT:
				// A default index needs nothing but its length.
				return (IndexDimension<I>) new DefaultIndexDimension(forecastHorizon);
			case REAL:
				return (IndexDimension<I>) new RealValues((List<Double>) values, true, name);
			case STEP_SIZE_REAL:
				// Step size indices are rebuilt from the first future value and the same step
				// size. For example, a last value of 2.0 with step 0.5 gives a new index starting
				// at 2.5.
				return (IndexDimension<I>) new StepSizeRealValues(forecastHorizon, (Double) values.get(0),
						((StepSizeRealValues) indexDimension).getStepSize(), true, name);
			case TIME:
				return (IndexDimension<I>) new TimeValues((List<Instant>) values, true, name);
			case STEP_SIZE_DATE:
				return (IndexDimension<I>) new StepSizeDateValues(forecastHorizon, (ZonedDateTime) values.get(0),
						((StepSizeDateValues) indexDimension).getStepSize(), true, name);
			// Every type not matched above is built as a date-time step size index, with the input
			// cast to that class.
			default:
				return (IndexDimension<I>) new StepSizeDateTimeValues(forecastHorizon, (ZonedDateTime) values.get(0),
						((StepSizeDateTimeValues) indexDimension).getStepSize(), true, name);
		}
	}

	@Override
	public void setForecastHorizon(int forecastHorizon) {
		// Zero is rejected as well as negative values.
		if (forecastHorizon <= 0) {
			throw new IllegalIndexArgumentException("forecast horizon", forecastHorizon,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		}
		this.forecastHorizon = forecastHorizon;
	}

	@Override
	public int getForecastHorizon() {
		return forecastHorizon;
	}

	public void setForecastSeriesName(String forecastSeriesName) {
		if (forecastSeriesName == null) {
			throw new ArgumentIsNullException("forecast series name");
		}
		this.forecastSeriesName = forecastSeriesName;
	}

	/** The values as doubles; throws if one is missing or infinite. */
	protected static double[] getFiniteValues(SeriesValues<Double> seriesValues) {
		// The first null, NaN or infinite value throws, so callers never receive a partial array.
		double[] values = new double[seriesValues.getLength()];
		for (int i = 0; i < values.length; i++) {
			Double value = seriesValues.getValue(i);
			if (value == null || !Double.isFinite(value)) {
				throw new SeriesContainsInvalidValuesException(seriesValues.getName(),
						SeriesContainsInvalidValuesException.InvalidValuesType.NON_FINITE);
			}
			values[i] = value;
		}
		return values;
	}
}
