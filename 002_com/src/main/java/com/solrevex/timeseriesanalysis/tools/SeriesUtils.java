package com.solrevex.timeseriesanalysis.tools;

import com.solrevex.timeseriesanalysis.datamodel.dimension.NominalValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.TimeValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

/**
 * Helper methods for series.
 */
public final class SeriesUtils {

	private SeriesUtils() {
	}

	/**
	 * Creates series values of the given values type: {@link RealValues}, {@link TimeValues} or
	 * {@link NominalValues}. The values have to be of the matching Java type.
	 */
	@SuppressWarnings("unchecked")
	public static <V extends Serializable> SeriesValues<V> createSeriesValues(List<V> values,
			SeriesBuilder.ValuesType valuesType, String name) {
		if (valuesType == null) {
			throw new ArgumentIsNullException("values type");
		}
		switch (valuesType) {
			case REAL:
				return (SeriesValues<V>) new RealValues((List<Double>) values, false, name);
			case TIME:
				return (SeriesValues<V>) new TimeValues((List<Instant>) values, false, name);
			default:
				return (SeriesValues<V>) new NominalValues((List<String>) values, name);
		}
	}
}
