package com.solrevex.timeseriesanalysis.datamodel.dimension;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.exception.IndexArgumentsDontMatchException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A dimension of a series, used either as its index ({@link IndexDimension}) or as one of its
 * value series ({@link SeriesValues}). The public methods check their arguments and delegate to
 * the *Impl template methods of the subclasses.
 *
 * @param <T>
 *            the type of the values
 */
public abstract class AbstractDimension<T extends Serializable> implements IndexDimension<T>, SeriesValues<T> {

	private static final long serialVersionUID = -4905722547395282011L;

	protected final boolean isIndexDimension;

	private final SeriesBuilder.IndexType indexType;

	private final SeriesBuilder.ValuesType valuesType;

	/** null stands for the default name of the subclass. */
	private String name;

	/**
	 * @param indexType
	 *            the index type, null if the dimension cannot be an index
	 * @param valuesType
	 *            the values type, null if the dimension can only be an index
	 */
	protected AbstractDimension(boolean isIndexDimension, SeriesBuilder.IndexType indexType,
			SeriesBuilder.ValuesType valuesType) {
		this(isIndexDimension, indexType, valuesType, null);
	}

	protected AbstractDimension(boolean isIndexDimension, SeriesBuilder.IndexType indexType,
			SeriesBuilder.ValuesType valuesType, String name) {
		this.isIndexDimension = isIndexDimension;
		this.indexType = indexType;
		this.valuesType = valuesType;
		this.name = name;
	}

	@Override
	public T getValue(int index) {
		checkIndex(index);
		return getValueImpl(index);
	}

	@Override
	public T getIndexValue(int index) {
		return getValue(index);
	}

	@Override
	public List<T> getValues() {
		return getValuesImpl();
	}

	@Override
	public List<T> getIndexValues() {
		return getValuesImpl();
	}

	@Override
	public String getName() {
		return name == null ? getDefaultName() : name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public SeriesBuilder.IndexType getIndexType() {
		return indexType;
	}

	@Override
	public SeriesBuilder.ValuesType getValuesType() {
		return valuesType;
	}

	@Override
	public boolean hasMissingValues() {
		for (int i = 0; i < getLength(); i++) {
			if (isMissing(getValueImpl(i))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AbstractDimension<T> getSubSeriesValues(int lowerArrayIndex, int upperArrayIndex) {
		if (lowerArrayIndex < 0) {
			throw new IllegalIndexArgumentException("lower array index", lowerArrayIndex,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
		}
		if (upperArrayIndex > getLength()) {
			throw new IllegalIndexArgumentException("upper array index", upperArrayIndex,
					IllegalIndexArgumentException.IllegalIndexArgumentType.OUT_OF_RANGE);
		}
		if (lowerArrayIndex >= upperArrayIndex) {
			throw new IndexArgumentsDontMatchException("lower array index", "upper array index",
					IndexArgumentsDontMatchException.MisMatchType.LARGER_EQUAL);
		}
		return getSubDimensionImpl(lowerArrayIndex, upperArrayIndex);
	}

	@Override
	public AbstractDimension<T> getSubIndexDimension(int lowerArrayIndex, int upperArrayIndex) {
		return getSubSeriesValues(lowerArrayIndex, upperArrayIndex);
	}

	/**
	 * Throws an {@link IllegalIndexArgumentException} if index is negative or, for a dimension with
	 * a fixed length, not below the length. The values of a dimension without a fixed length are
	 * computed, so they are defined past its length.
	 */
	protected void checkIndex(int index) {
		if (index < 0) {
			throw new IllegalIndexArgumentException("index", index,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
		}
		if (hasFixedLength() && index >= getLength()) {
			throw new IllegalIndexArgumentException("index", index,
					IllegalIndexArgumentException.IllegalIndexArgumentType.OUT_OF_RANGE);
		}
	}

	@Override
	public String toString() {
		return "Name: " + getName() + ", values: " + getValuesImpl();
	}

	protected abstract T getValueImpl(int index);

	/** The values at the positions 0 to length - 1; override if they are stored. */
	protected List<T> getValuesImpl() {
		List<T> values = new ArrayList<>(getLength());
		for (int i = 0; i < getLength(); i++) {
			values.add(getValueImpl(i));
		}
		return values;
	}

	protected abstract void setValueImpl(int index, T value);

	protected abstract void setValuesImpl(List<T> values);

	/** The indices are checked: 0 <= lower < upper <= length. */
	protected abstract AbstractDimension<T> getSubDimensionImpl(int lowerArrayIndex, int upperArrayIndex);

	protected abstract String getDefaultName();

	/**
	 * Throws an exception if the values cannot form this kind of index dimension.
	 */
	public abstract void isValidIndexDimension(List<T> indexValues);

	/**
	 * Throws an exception if the value cannot stand at this position of this index dimension.
	 */
	public abstract void isValidIndexValue(int index, T indexValue);

	/** False if the values are computed (e.g. from a start and a step) rather than stored. */
	public abstract boolean hasFixedLength();

	/** Returns true if the value is missing; {@code null} is. */
	public boolean isMissing(T value) {
		return value == null;
	}

	public abstract T convertDoubleValueToValue(double doubleValue);

	@Override
	public abstract AbstractDimension<T> copy();

	@Override
	public abstract AbstractDimension<T> copyWithNewValues(List<T> values);
}
