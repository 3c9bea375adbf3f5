package com.solrevex.timeseriesanalysis.window;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.io.Serializable;

/**
 * A window on a series: the positions from a start (inclusive) to an end (exclusive).
 *
 * @param <I>
 *            the type of the index values
 */
public abstract class Window<I extends Serializable> implements Serializable {

	private static final long serialVersionUID = 2578120930917123408L;

	/** The first position of the window in the index dimension. */
	protected abstract int getStartArrayIndex(IndexDimension<I> indexDimension);

	/** The position after the last position of the window in the index dimension. */
	protected abstract int getEndArrayIndex(IndexDimension<I> indexDimension);

	/**
	 * Returns the part of the series in this window.
	 *
	 * @throws IllegalArgumentException
	 *             if the window holds no position of the series or reaches past its end
	 */
	public <V extends Serializable> ISeries<I, V> getWindowedSeries(ISeries<I, V> series) {
		if (series == null) {
			throw new ArgumentIsNullException("series");
		}
		IndexDimension<I> indexDimension = series.getIndexDimension();
		int start = getStartArrayIndex(indexDimension);
		int end = getEndArrayIndex(indexDimension);
		if (start >= end) {
			throw new IllegalArgumentException("The window " + this + " holds no value of the series.");
		}
		SeriesBuilder<ISeries<I, V>> builder = SeriesBuilders.builder();
		builder.indexDimension(indexDimension.getSubIndexDimension(start, end));
		for (SeriesValues<V> seriesValues : series.getSeriesValuesList()) {
			builder.addSeriesValues(seriesValues.getSubSeriesValues(start, end));
		}
		return builder.build();
	}
}
