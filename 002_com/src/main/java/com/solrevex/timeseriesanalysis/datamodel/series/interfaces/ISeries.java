package com.solrevex.timeseriesanalysis.datamodel.series.interfaces;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * A series: one index dimension and one or more value series of the same length, each with a
 * unique name.
 *
 * @param <I>
 *            the type of the index values
 * @param <V>
 *            the type of the values
 */
public interface ISeries<I extends Serializable, V extends Serializable> extends Serializable {

	IndexDimension<I> getIndexDimension();

	List<I> getIndexValues();

	SeriesBuilder.IndexType getIndexType();

	List<SeriesValues<V>> getSeriesValuesList();

	/**
	 * Returns the value series with the given name.
	 *
	 * @throws IllegalArgumentException
	 *             if there is no value series with this name
	 */
	SeriesValues<V> getSeriesValues(String name);

	/** Returns the values of the value series at the given position. */
	List<V> getValues(int seriesIndex);

	List<String> getSeriesNames();

	int getNumberOfSeries();

	int getLength();
}
