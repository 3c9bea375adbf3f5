package com.solrevex.timeseriesanalysis.feature;

import java.io.Serializable;

/**
 * Builder for a {@link SeriesValuesFeature}.
 *
 * @param <I>
 *            the type of the index values
 * @param <V>
 *            the type of the values
 */
public interface FeaturesBuilder<I extends Serializable, V extends Serializable> {

	/** Starts a new feature with the default settings. */
	FeaturesBuilder<I, V> reset();

	FeaturesBuilder<I, V> skipInvalidValues();

	SeriesValuesFeature<I, V> build();
}
