package com.solrevex.timeseriesanalysis.window;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.exception.IndexArgumentsDontMatchException;

import java.io.Serializable;

/**
 * A window given by positions (array indices), whatever the index values are.
 *
 * @param <I>
 *            the type of the index values
 */
public class ArrayIndicesWindow<I extends Serializable> extends Window<I> {

	private static final long serialVersionUID = -4371713569419108290L;

	private final int start;

	private final int end;

	/**
	 * @param start
	 *            the first position (inclusive)
	 * @param end
	 *            the end position (exclusive)
	 */
	public ArrayIndicesWindow(int start, int end) {
		if (start < 0) {
			throw new IllegalIndexArgumentException("start of the window", start,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
		}
		if (start >= end) {
			throw new IndexArgumentsDontMatchException("start of the window", "end of the window",
					IndexArgumentsDontMatchException.MisMatchType.LARGER_EQUAL);
		}
		this.start = start;
		this.end = end;
	}

	/** Returns the values in this window. */
	public <V extends Serializable> SeriesValues<V> getWindowedSeriesValues(SeriesValues<V> seriesValues) {
		return seriesValues.getSubSeriesValues(start, end);
	}

	@Override
	protected int getStartArrayIndex(IndexDimension<I> indexDimension) {
		return start;
	}

	@Override
	protected int getEndArrayIndex(IndexDimension<I> indexDimension) {
		return end;
	}

	@Override
	public String toString() {
		return "[" + start + ", " + end + ")";
	}
}
