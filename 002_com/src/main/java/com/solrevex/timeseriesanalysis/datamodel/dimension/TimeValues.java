package com.solrevex.timeseriesanalysis.datamodel.dimension;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;

import java.time.Instant;
import java.util.List;

/**
 * A list of {@link Instant}s. {@code null} is a missing value. As an index dimension the values
 * have to be strictly ascending. As numbers they are epoch milliseconds.
 */
public class TimeValues extends AbstractListDimension<Instant> {

	private static final long serialVersionUID = 4016785432185609842L;
	public static final String DEFAULT_NAME = "Time Values";

	/**
	 * @param values
	 *            the values, copied
	 * @param isIndexDimension
	 *            indicator, whether the dimension is used as index dimension
	 * @param name
	 *            unique name within your time series, null for the default name
	 */
	public TimeValues(List<Instant> values, boolean isIndexDimension, String name) {
		super(values, isIndexDimension, SeriesBuilder.IndexType.TIME, SeriesBuilder.ValuesType.TIME, name);
	}

	@Override
	protected TimeValues create(List<Instant> values, boolean isIndexDimension, String name) {
		return new TimeValues(values, isIndexDimension, name);
	}

	@Override
	public double convertValueToDoubleValue(Instant value) {
		return value == null ? Double.NaN : value.toEpochMilli();
	}

	@Override
	public Instant convertDoubleValueToValue(double doubleValue) {
		return Double.isNaN(doubleValue) ? null : Instant.ofEpochMilli(Math.round(doubleValue));
	}

	@Override
	protected String getDefaultName() {
		return DEFAULT_NAME;
	}
}
