package com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * The named values of one series.
 *
 * @param <V>
 *            the type of the values
 */
public interface SeriesValues<V extends Serializable> extends Serializable {

	String getName();

	void setName(String name);

	List<V> getValues();

	V getValue(int index);

	int getLength();

	SeriesBuilder.ValuesType getValuesType();

	/**
	 * Returns true if a value is missing ({@code null}, or NaN for real values).
	 */
	boolean hasMissingValues();

	/**
	 * Returns the values from lowerArrayIndex (inclusive) to upperArrayIndex (exclusive).
	 */
	SeriesValues<V> getSubSeriesValues(int lowerArrayIndex, int upperArrayIndex);

	SeriesValues<V> copy();
}
