package com.solrevex.timeseriesanalysis.datamodel.dimension;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;

import java.util.List;

/**
 * A list of {@link String}s. {@code null} is a missing value. Nominal values cannot be an index.
 */
public class NominalValues extends AbstractListDimension<String> {

	private static final long serialVersionUID = -7253009716343478745L;
	public static final String DEFAULT_NAME = "Nominal Values";

	/**
	 * @param values
	 *            the values, copied
	 * @param name
	 *            unique name within your time series, null for the default name
	 */
	public NominalValues(List<String> values, String name) {
		super(values, false, null, SeriesBuilder.ValuesType.NOMINAL, name);
	}

	@Override
	protected NominalValues create(List<String> values, boolean isIndexDimension, String name) {
		return new NominalValues(values, name);
	}

	/**
	 * Returns true if a value is the empty string.
	 */
	public boolean hasEmptyValues() {
		return getValuesImpl().contains("");
	}

	@Override
	public double convertValueToDoubleValue(String value) {
		throw new UnsupportedOperationException("Nominal values have no numerical representation.");
	}

	@Override
	public String convertDoubleValueToValue(double doubleValue) {
		throw new UnsupportedOperationException("Nominal values have no numerical representation.");
	}

	@Override
	protected String getDefaultName() {
		return DEFAULT_NAME;
	}
}
