/*
 * Z-transforms each value series of a real series separately. Mean and standard deviation come
 * from the finite values only, and every value is then shifted and scaled by them. The index
 * dimension is carried over unchanged.
 */
package com.solrevex.timeseriesanalysis.methods.transformation;

import com.solrevex.timeseriesanalysis.basetransformation.SeriesBaseTransformation;
import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import shadow.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Normalizes each value series to mean 0 and standard deviation 1 (z-transformation). Mean and
 * standard deviation are computed from the finite values; missing values stay missing.
 */
public class Normalization implements SeriesBaseTransformation<IRealValuesSeries<?>, IRealValuesSeries<?>> {

	private Normalization() {
	}

	public static Normalization create() {
		return new Normalization();
	}

	@Override
	public IRealValuesSeries<?> compute(IRealValuesSeries<?> series) {
		if (series == null) {
			throw new ArgumentIsNullException("series");
		}
		return normalize(series);
	}

	private <I extends Serializable> IRealValuesSeries<I> normalize(IRealValuesSeries<I> series) {
		SeriesBuilder<IRealValuesSeries<I>> builder = SeriesBuilders.builder();
		builder.indexDimension(series.getIndexDimension());
		for (SeriesValues<Double> seriesValues : series.getSeriesValuesList()) {
			DescriptiveStatistics statistics = new DescriptiveStatistics();
			for (Double value : seriesValues.getValues()) {
				// Missing, NaN and infinite values are kept out of the statistics so that a single
				// one does not make mean and deviation non-finite.
				if (value != null && Double.isFinite(value)) {
					statistics.addValue(value);
				}
			}
			double mean = statistics.getMean();
			// The bias-corrected sample standard deviation; for example, values 1, 2, 3 have mean
			// 2 and deviation 1, giving -1, 0, 1.
			double standardDeviation = statistics.getStandardDeviation();
			List<Double> result = new ArrayList<>();
			for (Double value : seriesValues.getValues()) {
				// Infinite values are not skipped here and become infinite results. A constant
				// series has deviation 0 and gives NaN, and a series without finite values gives
				// NaN everywhere.
				result.add(value == null ? Double.NaN : (value - mean) / standardDeviation);
			}
			builder.addSeriesValues(new RealValues(result, false, seriesValues.getName()));
		}
		return builder.build();
	}
}
