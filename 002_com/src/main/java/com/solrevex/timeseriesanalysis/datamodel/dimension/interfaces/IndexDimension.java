package com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * The index of a series: distinct values in ascending order, one per position of the series.
 *
 * @param <I>
 *            the type of the index values
 */
public interface IndexDimension<I extends Serializable> extends Serializable {

	List<I> getIndexValues();

	I getIndexValue(int index);

	int getLength();

	String getName();

	SeriesBuilder.IndexType getIndexType();

	boolean isEquidistant();

	/**
	 * Returns a new index dimension of the same kind holding the given values.
	 */
	IndexDimension<I> copyWithNewValues(List<I> values);

	/**
	 * Returns the positions from lowerArrayIndex (inclusive) to upperArrayIndex (exclusive) as an
	 * index dimension of its own.
	 */
	IndexDimension<I> getSubIndexDimension(int lowerArrayIndex, int upperArrayIndex);

	/**
	 * Returns the position of the largest index value that is not larger than indexValue,
	 * {@link Integer#MIN_VALUE} below the first and the last position above the last value.
	 */
	int getLowerArrayIndex(I indexValue);

	/**
	 * Returns the position of the smallest index value that is not smaller than indexValue, 0 below
	 * the first and {@link Integer#MAX_VALUE} above the last value.
	 */
	int getUpperArrayIndex(I indexValue);

	/**
	 * The index value as a number (time values in epoch milliseconds), NaN for a missing value.
	 */
	double convertValueToDoubleValue(I value);
}
