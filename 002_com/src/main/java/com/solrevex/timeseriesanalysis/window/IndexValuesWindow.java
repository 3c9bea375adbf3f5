package com.solrevex.timeseriesanalysis.window;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IndexArgumentsDontMatchException;

import java.io.Serializable;

/**
 * A window given by index values: the positions whose index values lie from the start value
 * (inclusive) to the end value (exclusive).
 *
 * @param <I>
 *            the type of the index values
 */
abstract class IndexValuesWindow<I extends Comparable<I> & Serializable> extends Window<I> {

	private static final long serialVersionUID = 5136104839009474581L;

	private final I start;

	private final I end;

	IndexValuesWindow(I start, I end) {
		if (start == null) {
			throw new ArgumentIsNullException("start of the window");
		}
		if (end == null) {
			throw new ArgumentIsNullException("end of the window");
		}
		if (start.compareTo(end) >= 0) {
			throw new IndexArgumentsDontMatchException("start of the window", "end of the window",
					IndexArgumentsDontMatchException.MisMatchType.LARGER_EQUAL);
		}
		this.start = start;
		this.end = end;
	}

	@Override
	protected int getStartArrayIndex(IndexDimension<I> indexDimension) {
		return indexDimension.getUpperArrayIndex(start);
	}

	@Override
	protected int getEndArrayIndex(IndexDimension<I> indexDimension) {
		return Math.min(indexDimension.getUpperArrayIndex(end), indexDimension.getLength());
	}

	@Override
	public String toString() {
		return "[" + start + ", " + end + ")";
	}
}
