package com.solrevex.timeseriesanalysis.functions;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;

import java.io.Serializable;

/**
 * A function of the index values.
 *
 * @param <I>
 *            the type of the index values
 * @param <V>
 *            the type of the function values
 */
public interface SeriesFunction<I extends Serializable, V extends Serializable> extends Serializable {

	/** Returns the function values at the index values, named seriesName. */
	SeriesValues<V> evaluate(IndexDimension<I> indexDimension, String seriesName);

	SeriesFunction<I, V> copy();
}
