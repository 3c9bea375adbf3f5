package com.solrevex.timeseriesanalysis.feature;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;

import java.io.Serializable;
import java.util.List;

import shadow.apache.commons.math3.util.Pair;

/**
 * Features computed from one value series and its index. The computed features are available after
 * {@link #compute(IndexDimension, SeriesValues)}.
 *
 * @param <I>
 *            the type of the index values
 * @param <V>
 *            the type of the values
 */
public interface SeriesValuesFeature<I extends Serializable, V extends Serializable> {

	String getName();

	String[] getFeatureNames();

	void compute(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues);

	/** The computed features with values of the series, as (feature name, value) pairs. */
	List<Pair<String, Double>> getComputedSeriesFeatures();

	/** The computed features with values of the index, as (feature name, index value) pairs. */
	List<Pair<String, I>> getComputedIndexFeatures();

	/** If set, missing and non-finite values are left out of the computation. */
	void setSkipInvalidValues(boolean skipInvalidValues);
}
