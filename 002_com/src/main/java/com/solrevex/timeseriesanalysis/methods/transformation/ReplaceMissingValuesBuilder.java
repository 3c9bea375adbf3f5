package com.solrevex.timeseriesanalysis.methods.transformation;

/**
 * Builder for {@link ReplaceMissingValues}.
 */
public class ReplaceMissingValuesBuilder {

	private final ReplaceMissingValues replaceMissingValues = new ReplaceMissingValues();

	/**
	 * Replacements that would not be finite are replaced by the nearest finite value.
	 */
	public ReplaceMissingValuesBuilder ensureFiniteValues() {
		replaceMissingValues.setEnsureFiniteValues(true);
		return this;
	}

	public ReplaceMissingValues build() {
		return replaceMissingValues;
	}
}
