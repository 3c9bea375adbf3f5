/*
 * Keeps the values in a private list that the constructor and setValuesImpl copy, so a caller's
 * list is never stored as is. When the dimension is an index, the constructor, setValuesImpl and
 * setValueImpl check that values are non-missing, finite and strictly ascending before storing
 * them. Index value lookups binary-search that ascending list and return the nearest position at
 * or below, or at or above, the value, with Integer.MIN_VALUE or Integer.MAX_VALUE outside the
 * range. Subclasses supply create, which copies and sub dimensions use to build an instance of
 * their own kind.
 */
package com.solrevex.timeseriesanalysis.datamodel.dimension;

import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.InvalidValueException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dimension that stores its values in a list. As an index dimension the values have to be
 * non-missing, finite and strictly ascending.
 *
 * @param <T>
 *            the type of the values
 */
public abstract class AbstractListDimension<T extends Serializable> extends AbstractDimension<T> {

	private static final long serialVersionUID = 1727906396373734315L;

	private List<T> values;

	protected AbstractListDimension(List<T> values, boolean isIndexDimension, SeriesBuilder.IndexType indexType,
			SeriesBuilder.ValuesType valuesType, String name) {
		super(isIndexDimension, indexType, valuesType, name);
		if (values == null) {
			throw new ArgumentIsNullException("values list");
		}
		if (isIndexDimension) {
			// Validation runs before the field is assigned, so an invalid index list is rejected
			// and never stored.
			isValidIndexDimension(values);
		}
		this.values = new ArrayList<>(values);
	}

	/** Creates a dimension of the same kind as this one. */
	protected abstract AbstractListDimension<T> create(List<T> values, boolean isIndexDimension, String name);

	@Override
	protected T getValueImpl(int index) {
		return values.get(index);
	}

	@Override
	protected List<T> getValuesImpl() {
		return new ArrayList<>(values);
	}

	@Override
	protected void setValueImpl(int index, T value) {
		// The list cannot grow, so writes are bounds-checked here, before the index rules are
		// applied.
		checkIndex(index);
		if (isIndexDimension) {
			// The new value must lie strictly between its neighbours. For example, with [1.0, 2.0,
			// 4.0], setting position 1 to 3.0 passes, but 4.0 fails because it is not below 4.0.
			isValidIndexValue(index, value);
		}
		values.set(index, value);
	}

	@Override
	protected void setValuesImpl(List<T> values) {
		if (values == null) {
			throw new ArgumentIsNullException("values list");
		}
		if (isIndexDimension) {
			isValidIndexDimension(values);
		}
		this.values = new ArrayList<>(values);
	}

	@Override
	protected AbstractDimension<T> getSubDimensionImpl(int lowerArrayIndex, int upperArrayIndex) {
		return create(values.subList(lowerArrayIndex, upperArrayIndex), isIndexDimension, getName());
	}

	@Override
	public void isValidIndexDimension(List<T> indexValues) {
		if (indexValues == null) {
			throw new ArgumentIsNullException("index values list");
		}
		for (int i = 0; i < indexValues.size(); i++) {
			checkIndexValue(indexValues.get(i));
			// Each value is compared only with its predecessor, which is enough to prove the whole
			// list strictly ascending. Equal neighbours also fail.
			if (i > 0 && compare(indexValues.get(i - 1), indexValues.get(i)) >= 0) {
				throw new IllegalArgumentException("Index values have to be strictly ascending, but value " + i + " ("
						+ indexValues.get(i) + ") is not larger than its predecessor (" + indexValues.get(i - 1) + ").");
			}
		}
	}

	@Override
	public void isValidIndexValue(int index, T indexValue) {
		checkIndex(index);
		checkIndexValue(indexValue);
		if ((index > 0 && compare(values.get(index - 1), indexValue) >= 0)
				|| (index < values.size() - 1 && compare(indexValue, values.get(index + 1)) >= 0)) {
			throw new IllegalArgumentException(
					"Index value " + indexValue + " does not lie between its neighbours at position " + index + ".");
		}
	}

	private void checkIndexValue(T indexValue) {
		if (isMissing(indexValue)) {
			throw new InvalidValueException("index value", SeriesContainsInvalidValuesException.InvalidValuesType.NAN);
		}
		// Values that pass isMissing but convert to an infinite double, such as an infinite
		// Double, are rejected here.
		if (!Double.isFinite(convertValueToDoubleValue(indexValue))) {
			throw new InvalidValueException("index value",
					SeriesContainsInvalidValuesException.InvalidValuesType.NON_FINITE);
		}
	}

	@SuppressWarnings("unchecked")
	private int compare(T first, T second) {
		return ((Comparable<T>) first).compareTo(second);
	}

	@Override
	public int getLowerArrayIndex(T indexValue) {
		int position = search(indexValue);
		if (position >= 0) {
			return position;
		}
		// insertion point - 1 is the last smaller value; -1 means below the first value
		int lower = -position - 2;
		// For example, with [1, 3, 5], searching 4 returns -3 and gives 1, the position of 3.
		// Searching 0 returns -1 and gives -1, which becomes Integer.MIN_VALUE.
		return lower < 0 ? Integer.MIN_VALUE : lower;
	}

	@Override
	public int getUpperArrayIndex(T indexValue) {
		int position = search(indexValue);
		if (position >= 0) {
			return position;
		}
		// The insertion point is the first larger value. For example, with [1, 3, 5], searching 4
		// gives 2, the position of 5. Searching 6 gives 3, which is past the end and becomes
		// Integer.MAX_VALUE.
		int upper = -position - 1;
		return upper >= values.size() ? Integer.MAX_VALUE : upper;
	}

	private int search(T indexValue) {
		if (indexValue == null) {
			throw new ArgumentIsNullException("index value");
		}
		// A binary search gives a defined result only on an ascending list, as an index dimension
		// ensures.
		return Collections.binarySearch(values, indexValue, this::compare);
	}

	@Override
	public boolean isEquidistant() {
		// Zero, one or two values have at most one step, so they count as equidistant.
		if (values.size() < 3) {
			return true;
		}
		double step = convertValueToDoubleValue(values.get(1)) - convertValueToDoubleValue(values.get(0));
		for (int i = 2; i < values.size(); i++) {
			double currentStep = convertValueToDoubleValue(values.get(i)) - convertValueToDoubleValue(values.get(i - 1));
			// relative tolerance for the rounding of computed index values
			if (!(Math.abs(currentStep - step) <= 1e-9 * Math.abs(step))) {
				// Written as a negated <= so that a NaN step also ends up here. For example, with
				// a step of 1.0, a step of 1.0000000001 differs by 1e-10 and still counts as
				// equal.
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasFixedLength() {
		return true;
	}

	@Override
	public int getLength() {
		return values.size();
	}

	@Override
	public AbstractDimension<T> copy() {
		// The live list is passed. It is not shared only if create goes through this class's
		// constructor, which copies it.
		return create(values, isIndexDimension, getName());
	}

	@Override
	public AbstractDimension<T> copyWithNewValues(List<T> values) {
		return create(values, isIndexDimension, getName());
	}
}
