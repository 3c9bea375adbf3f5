/*
 * Collects an index dimension and value series through chained calls that return the builder
 * itself, and build then validates them and picks the series class. The index is optional: without
 * one, build creates a default index as long as the first value series. A builder made for real
 * values rejects any other values type when the values are added, not at build time.
 */
package com.solrevex.timeseriesanalysis.datamodel.series;

import com.solrevex.timeseriesanalysis.datamodel.dimension.DefaultIndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.TimeValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsEmptyException;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.tools.SeriesUtils;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a series from an index dimension and value series. Without an index dimension the
 * default index 0, ..., length - 1 is used. Get a builder from {@link SeriesBuilders}.
 *
 * @param <S>
 *            the type of the built series
 */
public class SeriesBuilder<S extends ISeries<?, ?>> {

	/** The kinds of index dimensions. */
	public enum IndexType {
		DEFAULT, REAL, TIME, STEP_SIZE_REAL, STEP_SIZE_DATE, STEP_SIZE_DATE_TIME
	}

	/** The kinds of value series. */
	public enum ValuesType {
		REAL, TIME, NOMINAL
	}

	/**
	 * Null until set; a later call replaces an earlier one.
	 */
	private IndexDimension<?> indexDimension = null;

	private final List<SeriesValues<?>> seriesValuesList = new ArrayList<>();

	/**
	 * Fixed when SeriesBuilders creates the builder.
	 */
	private final boolean onlyRealValues;

	SeriesBuilder(boolean onlyRealValues) {
		this.onlyRealValues = onlyRealValues;
	}

	public SeriesBuilder<S> indexDimension(IndexDimension<?> indexDimension) {
		if (indexDimension == null) {
			throw new ArgumentIsNullException("index dimension");
		}
		this.indexDimension = indexDimension;
		return this;
	}

	public SeriesBuilder<S> realIndex(List<Double> indexValues) {
		return indexDimension(new RealValues(indexValues, true, null));
	}

	public SeriesBuilder<S> timeIndex(List<Instant> indexValues) {
		// A null name makes TimeValues use its default name.
		return indexDimension(new TimeValues(indexValues, true, null));
	}

	public SeriesBuilder<S> addValues(List<? extends Serializable> values, ValuesType valuesType, String name) {
		return addSeriesValues(SeriesUtils.createSeriesValues(values, valuesType, name));
	}

	public SeriesBuilder<S> addRealValues(List<Double> values) {
		return addSeriesValues(new RealValues(values, false, null));
	}

	public SeriesBuilder<S> addSeriesValues(SeriesValues<?> seriesValues) {
		if (seriesValues == null) {
			throw new ArgumentIsNullException("series values");
		}
		if (onlyRealValues && seriesValues.getValuesType() != ValuesType.REAL) {
			throw new IllegalArgumentException(
					"Series values " + seriesValues.getName() + " are not real values, which this builder requires.");
		}
		seriesValuesList.add(seriesValues);
		return this;
	}

	/**
	 * Builds the series. Real values get a series class that implements the real-valued series
	 * interface of their index type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public S build() {
		if (seriesValuesList.isEmpty()) {
			throw new ArgumentIsEmptyException("list of series values");
		}
		IndexDimension index = indexDimension != null ? indexDimension
				: new DefaultIndexDimension(seriesValuesList.get(0).getLength());
		if (index.getLength() == 0) {
			throw new ArgumentIsEmptyException("series");
		}
		// Raw types let the typed lists reach the constructors; the casts to S are unchecked, so S
		// is not verified here.
		List values = seriesValuesList;
		// A single value series that is not real makes the result a plain Series.
		if (!seriesValuesList.stream().allMatch(v -> v.getValuesType() == ValuesType.REAL)) {
			return (S) new Series(index, values);
		}
		switch (index.getIndexType()) {
			case DEFAULT:
				return (S) new Series.DefaultIndexRealValuesSeries(index, values);
			case REAL:
			case STEP_SIZE_REAL:
				return (S) new Series.RealIndexRealValuesSeries(index, values);
			case TIME:
				return (S) new Series.TimeIndexRealValuesSeries(index, values);
			// STEP_SIZE_DATE and STEP_SIZE_DATE_TIME fall here and get only the generic
			// real-valued series.
			default:
				return (S) new Series.RealValuesSeries(index, values);
		}
	}
}
