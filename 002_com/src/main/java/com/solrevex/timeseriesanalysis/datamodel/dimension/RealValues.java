package com.solrevex.timeseriesanalysis.datamodel.dimension;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;

import java.util.List;

/**
 * A list of {@link Double}s. NaN and {@code null} are missing values. As an index dimension the
 * values have to be finite and strictly ascending.
 */
public class RealValues extends AbstractListDimension<Double> {

	private static final long serialVersionUID = -1843512734129645021L;
	public static final String DEFAULT_NAME = "Real Values";

	/**
	 * @param values
	 *            the values, copied
	 * @param isIndexDimension
	 *            indicator, whether the dimension is used as index dimension
	 * @param name
	 *            unique name within your time series, null for the default name
	 */
	public RealValues(List<Double> values, boolean isIndexDimension, String name) {
		super(values, isIndexDimension, SeriesBuilder.IndexType.REAL, SeriesBuilder.ValuesType.REAL, name);
	}

	@Override
	protected RealValues create(List<Double> values, boolean isIndexDimension, String name) {
		return new RealValues(values, isIndexDimension, name);
	}

	@Override
	public RealValues copy() {
		return create(getValuesImpl(), isIndexDimension, getName());
	}

	/**
	 * Returns true if a value is positive or negative infinity.
	 */
	public boolean hasInfiniteValues() {
		for (Double value : getValuesImpl()) {
			if (value != null && value.isInfinite()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isMissing(Double value) {
		return value == null || value.isNaN();
	}

	@Override
	public double convertValueToDoubleValue(Double value) {
		return isMissing(value) ? Double.NaN : value;
	}

	@Override
	public Double convertDoubleValueToValue(double doubleValue) {
		return doubleValue;
	}

	@Override
	protected String getDefaultName() {
		return DEFAULT_NAME;
	}
}
