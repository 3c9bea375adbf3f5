package com.solrevex.timeseriesanalysis.datamodel.series;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.io.Serializable;

/**
 * Creates {@link SeriesBuilder}s.
 */
public final class SeriesBuilders {

	private SeriesBuilders() {
	}

	/** A builder for any series. */
	public static <S extends ISeries<?, ?>> SeriesBuilder<S> builder() {
		return new SeriesBuilder<>(false);
	}

	/** A builder that accepts real values only. */
	public static SeriesBuilder<IRealValuesSeries<?>> realValues() {
		return new SeriesBuilder<>(true);
	}

	/**
	 * A builder for a series of the given kinds of index dimension and values. Both still have to be
	 * handed to the builder.
	 */
	public static <I extends Serializable, V extends Serializable> SeriesBuilder<ISeries<I, V>> fromIndexDimensionAndSeriesValues(
			IndexDimension<I> indexDimension, SeriesValues<V> seriesValues) {
		if (indexDimension == null) {
			throw new ArgumentIsNullException("index dimension");
		}
		if (seriesValues == null) {
			throw new ArgumentIsNullException("series values");
		}
		return new SeriesBuilder<>(false);
	}
}
