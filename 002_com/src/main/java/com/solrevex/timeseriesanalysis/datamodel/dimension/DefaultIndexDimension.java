/*
 * Models the index 0, 1, ..., length - 1 by storing only its length; each value is its own
 * position. Setters cannot change values, only the length: setValueImpl merely validates that the
 * value equals its position, and setValuesImpl validates and then adopts the list size. Because
 * hasFixedLength is false, checkIndex also accepts positions at or past the length, where
 * getValueImpl still returns the position. Lookups clamp an index value to the range, and values
 * beyond the ends map to Integer.MIN_VALUE or Integer.MAX_VALUE.
 */
package com.solrevex.timeseriesanalysis.datamodel.dimension;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import java.util.List;

/**
 * The default index of a series: the positions 0, 1, ..., length - 1. It is computed, not stored.
 */
public class DefaultIndexDimension extends AbstractDimension<Integer> {

	private static final long serialVersionUID = -6206524383711325911L;
	public static final String DEFAULT_NAME = "Default Index";

	private int length;

	/**
	 * @param length
	 *            the number of positions
	 */
	public DefaultIndexDimension(int length) {
		super(true, SeriesBuilder.IndexType.DEFAULT, null);
		// A negative length is rejected. Zero gives an empty index.
		if (length < 0) {
			throw new IllegalIndexArgumentException("length", length,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
		}
		this.length = length;
	}

	@Override
	protected Integer getValueImpl(int index) {
		return index;
	}

	@Override
	protected void setValueImpl(int index, Integer value) {
		// Nothing is stored, because a valid value always equals its position.
		isValidIndexValue(index, value);
	}

	@Override
	protected void setValuesImpl(List<Integer> values) {
		isValidIndexDimension(values);
		// The length is adopted only after validation. For example, [0, 1, 2] gives length 3.
		this.length = values.size();
	}

	@Override
	protected AbstractDimension<Integer> getSubDimensionImpl(int lowerArrayIndex, int upperArrayIndex) {
		// a default index always starts at 0, so the sub dimension is numbered anew
		return new DefaultIndexDimension(upperArrayIndex - lowerArrayIndex);
	}

	@Override
	protected String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	public void isValidIndexDimension(List<Integer> indexValues) {
		if (indexValues == null) {
			throw new ArgumentIsNullException("index values list");
		}
		for (int i = 0; i < indexValues.size(); i++) {
			// The null check comes before unboxing. For example, [0, 2] fails at position 1.
			if (indexValues.get(i) == null || indexValues.get(i) != i) {
				throw new IllegalArgumentException("A default index has the values 0, 1, ..., length - 1. Value at "
						+ i + " was: " + indexValues.get(i));
			}
		}
	}

	@Override
	public void isValidIndexValue(int index, Integer indexValue) {
		checkIndex(index);
		if (indexValue == null || indexValue != index) {
			throw new IllegalArgumentException(
					"A default index has the value " + index + " at position " + index + ". Was: " + indexValue);
		}
	}

	@Override
	public int getLowerArrayIndex(Integer indexValue) {
		if (indexValue == null) {
			throw new ArgumentIsNullException("index value");
		}
		// For example, with length 5, the value 3 gives 3, the value 9 is clamped to 4, and -1
		// gives Integer.MIN_VALUE.
		return indexValue < 0 ? Integer.MIN_VALUE : Math.min(indexValue, length - 1);
	}

	@Override
	public int getUpperArrayIndex(Integer indexValue) {
		if (indexValue == null) {
			throw new ArgumentIsNullException("index value");
		}
		// For example, with length 5, the value 3 gives 3, -2 is clamped to 0, and 5 gives
		// Integer.MAX_VALUE.
		return indexValue > length - 1 ? Integer.MAX_VALUE : Math.max(indexValue, 0);
	}

	@Override
	public boolean isEquidistant() {
		return true;
	}

	@Override
	public boolean hasFixedLength() {
		return false;
	}

	@Override
	public double convertValueToDoubleValue(Integer value) {
		return value == null ? Double.NaN : value;
	}

	@Override
	public Integer convertDoubleValueToValue(double doubleValue) {
		// Math.round rounds half up, so 2.5 gives 3. NaN gives null.
		return Double.isNaN(doubleValue) ? null : (int) Math.round(doubleValue);
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public DefaultIndexDimension copy() {
		return new DefaultIndexDimension(length);
	}

	@Override
	public DefaultIndexDimension copyWithNewValues(List<Integer> values) {
		// Only the size of the validated list is kept. For example, [0, 1, 2] gives a new index of
		// length 3.
		isValidIndexDimension(values);
		return new DefaultIndexDimension(values.size());
	}
}
