/*
 * Runs a subclass's series feature computation and keeps its result, so the getters can be used
 * only after compute. The stored list doubles as the computed flag: it is null until compute
 * stores a result, and checkComputed throws while it is null.
 */
package com.solrevex.timeseriesanalysis.feature;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.WrongExecutionOrderException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import shadow.apache.commons.math3.util.Pair;

/**
 * Base of the features that compute only series features.
 *
 * @param <I>
 *            the type of the index values
 * @param <V>
 *            the type of the values
 */
public abstract class AbstractSeriesValuesFeature<I extends Serializable, V extends Serializable>
		implements
			SeriesValuesFeature<I, V> {

	/**
	 * Only stored here; subclasses read it when computing.
	 */
	protected boolean skipInvalidValues = false;

	private List<Pair<String, Double>> seriesFeatureList = null;

	/** Computes the (feature name, value) pairs; the arguments are not null. */
	protected abstract List<Pair<String, Double>> computeSeriesFeatures(IndexDimension<I> indexDimension,
			SeriesValues<V> seriesValues);

	@Override
	public void compute(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues) {
		if (indexDimension == null) {
			throw new ArgumentIsNullException("index dimension");
		}
		if (seriesValues == null) {
			throw new ArgumentIsNullException("series values");
		}
		// Replaces any earlier result, so after a second compute the getters return only the
		// latest features.
		seriesFeatureList = computeSeriesFeatures(indexDimension, seriesValues);
	}

	@Override
	public List<Pair<String, Double>> getComputedSeriesFeatures() {
		checkComputed();
		// Returns the stored list itself, not a copy.
		return seriesFeatureList;
	}

	@Override
	public List<Pair<String, I>> getComputedIndexFeatures() {
		checkComputed();
		// This kind of feature yields no index features, but the call still requires compute
		// first.
		return new ArrayList<>();
	}

	protected void checkComputed() {
		if (seriesFeatureList == null) {
			throw new WrongExecutionOrderException(getName() + " was not applied on series values.",
					"compute(IndexDimension indexDimension, SeriesValues seriesValues)");
		}
	}

	@Override
	public void setSkipInvalidValues(boolean skipInvalidValues) {
		this.skipInvalidValues = skipInvalidValues;
	}
}
