/*
 * Models an equidistant run of date-times without storing them: value i is computed as startValue
 * plus i times stepSize, so length, startValue and stepSize are the whole state. Setting values
 * only checks them against that formula. setValuesImpl derives a new step, length and start from a
 * list and rolls all three back if any value fails. Index lookups invert the formula by dividing
 * durations in nanoseconds, and double conversion uses epoch milliseconds in the start value's
 * zone.
 */
package com.solrevex.timeseriesanalysis.datamodel.dimension;

import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.exception.InvalidValueException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.List;

/**
 * A list of equally distributed {@link ZonedDateTime}s, defined by a start value and a
 * {@link Duration} as step size. Unlike {@link StepSizeDateValues} the step is an exact amount of
 * time, so a day step is always 24 hours.
 *
 * @see AbstractDimension
 */
public class StepSizeDateTimeValues extends AbstractDimension<ZonedDateTime> {

	private static final long serialVersionUID = -2936009158411356232L;
	public static final String DEFAULT_NAME = "Step Size Date Time";

	/**
	 * Changed only through setLength, which setValuesImpl also calls, so the length can change
	 * after construction.
	 */
	private int length;
	private ZonedDateTime startValue;
	private Duration stepSize;

	/**
	 * @param length
	 *            - the length of your dimension
	 * @param startValue
	 *            - the start value of the equidistant dimension
	 * @param stepSize
	 *            - the step size between every value
	 * @param isIndexDimension
	 *            - indicator, whether the dimension is used as index dimension
	 * @param name
	 *            - unique name within your time series
	 */
	public StepSizeDateTimeValues(int length, ZonedDateTime startValue, Duration stepSize, boolean isIndexDimension,
			String name) {
		super(isIndexDimension, SeriesBuilder.IndexType.STEP_SIZE_DATE_TIME, null, name);
		// Each setter validates its argument, so a length below 1, a null start or a zero,
		// negative or null step makes the constructor throw.
		setLength(length);
		setStartValue(startValue);
		setStepSize(stepSize);
	}

	/**
	 * Divides dividend by divisor and rounds the quotient to an integer with the given rounding
	 * mode.
	 */
	public static int divide(Duration dividend, Duration divisor, RoundingMode roundingMode) {
		// Both durations become exact nanosecond counts so fractional seconds are kept; 90 minutes
		// divided by 1 hour gives 1 with FLOOR and 2 with CEILING. intValueExact throws
		// ArithmeticException when the rounded quotient does not fit an int.
		return toNanos(dividend).divide(toNanos(divisor), 0, roundingMode).intValueExact();
	}

	private static BigDecimal toNanos(Duration duration) {
		// Seconds times 10^9 plus the nanosecond part; for 1.5 seconds that is 1 * 10^9 +
		// 500000000 = 1500000000.
		return BigDecimal.valueOf(duration.getSeconds()).movePointRight(9).add(BigDecimal.valueOf(duration.getNano()));
	}

	@Override
	protected ZonedDateTime getValueImpl(int index) {
		checkIndex(index);
		// Adding a Duration moves the exact instant, so a PT24H step across a daylight saving
		// change lands on a different wall-clock hour. With start 10:00 and step PT1H, index 3
		// gives 13:00.
		return startValue.plus(stepSize.multipliedBy(index));
	}

	@Override
	protected void setValueImpl(int index, ZonedDateTime value) {
		checkIndex(index);
		if (isMissing(value)) {
			throw new ArgumentIsNullException("value");
		} else if (!value.isEqual(getValueImpl(index))) {
			throw new IllegalArgumentException("Value for the provided index has to be startValue(" + startValue
					+ ") + index(" + index + ")*stepSize(" + stepSize + ") = " + getValueImpl(index) + ". Was: " + value
					+ ". This is not allowed for a StepSizeDateTimeValues.");
		}
	}

	@Override
	protected void setValuesImpl(List<ZonedDateTime> values) {
		if (values == null) {
			throw new ArgumentIsNullException("values list");
		} else if (values.size() < 2) {
			throw new IllegalArgumentException(
					"Length of values list has to be at least 2 for a StepSizeDateTimeValues dimension.");
		}
		// The old state is saved because the setters below overwrite fields one at a time and a
		// later value may still fail; the catch block restores all three.
		int oldLength = length;
		ZonedDateTime oldStartValue = startValue;
		Duration oldStepSize = stepSize;
		try {
			// The step comes from the first two values, so 10:00, 10:15, 10:30 give PT15M and
			// length 3. Equal or descending first values make setStepSize throw.
			setStepSize(Duration.between(values.get(0), values.get(1)));
			setLength(values.size());
			setStartValue(values.get(0));
			for (int i = 0; i < length; i++) {
				setValueImpl(i, values.get(i));
			}
		} catch (RuntimeException e) {
			this.length = oldLength;
			this.startValue = oldStartValue;
			this.stepSize = oldStepSize;
			throw e;
		}
	}

	@Override
	public void isValidIndexDimension(List<ZonedDateTime> indexValues) {
		// Works on a copy, so a list that is not equidistant makes this throw, but this dimension
		// never changes; the copy is discarded.
		copyWithNewValues(indexValues);
	}

	@Override
	public void isValidIndexValue(int index, ZonedDateTime indexValue) {
		checkIndex(index);
		if (isMissing(indexValue)) {
			// A missing value is reported as NAN before setValueImpl, which only verifies that the
			// value matches the computed one.
			throw new InvalidValueException("index value", SeriesContainsInvalidValuesException.InvalidValuesType.NAN);
		}
		setValueImpl(index, indexValue);
	}

	/**
	 * With start 10:00, step PT1H and length 5 (last value 14:00), 11:30 gives floor(90 min / 60
	 * min) = 1. 12:00 gives 2, 09:00 gives Integer.MIN_VALUE and 15:00 gives 4.
	 */
	@Override
	public int getLowerArrayIndex(ZonedDateTime indexValue) {
		if (indexValue == null) {
			throw new ArgumentIsNullException("index value");
		} else if (indexValue.isBefore(startValue)) {
			return Integer.MIN_VALUE;
		} else if (indexValue.isAfter(getValueImpl(length - 1))) {
			return length - 1;
		}
		return divide(Duration.between(startValue, indexValue), stepSize, RoundingMode.FLOOR);
	}

	/**
	 * Same example with CEILING: 11:30 gives 2, 12:00 gives 2, 09:00 gives 0 and 15:00 gives
	 * Integer.MAX_VALUE.
	 */
	@Override
	public int getUpperArrayIndex(ZonedDateTime indexValue) {
		if (indexValue == null) {
			throw new ArgumentIsNullException("index value");
		} else if (indexValue.isBefore(startValue)) {
			return 0;
		} else if (indexValue.isAfter(getValueImpl(length - 1))) {
			return Integer.MAX_VALUE;
		}
		return divide(Duration.between(startValue, indexValue), stepSize, RoundingMode.CEILING);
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
	public double convertValueToDoubleValue(ZonedDateTime value) {
		return isMissing(value) ? Double.NaN : value.toInstant().toEpochMilli();
	}

	@Override
	public ZonedDateTime convertDoubleValueToValue(double doubleValue) {
		if (Double.isNaN(doubleValue)) {
			return null;
		}
		// Rounds to the nearest millisecond and places the instant in the start value's zone.
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(Math.round(doubleValue)), startValue.getZone());
	}

	@Override
	protected AbstractDimension<ZonedDateTime> getSubDimensionImpl(int lowerArrayIndex, int upperArrayIndex) {
		// Length is upper minus lower and the start is the value at lower, so lower 2 and upper 5
		// in the example above give 12:00, 13:00, 14:00. An empty range gives length 0, which
		// setLength rejects.
		return new StepSizeDateTimeValues(upperArrayIndex - lowerArrayIndex, getValueImpl(lowerArrayIndex), stepSize,
				isIndexDimension, getName());
	}

	@Override
	protected String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	public int getLength() {
		return length;
	}

	public Duration getStepSize() {
		return stepSize;
	}

	private void setLength(int length) {
		if (length <= 0) {
			throw new IllegalIndexArgumentException("length", length,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		}
		this.length = length;
	}

	private void setStartValue(ZonedDateTime startValue) {
		if (startValue == null) {
			throw new ArgumentIsNullException("start value");
		}
		this.startValue = startValue;
	}

	private void setStepSize(Duration stepSize) {
		if (stepSize == null) {
			throw new ArgumentIsNullException("step size");
		} else if (stepSize.isNegative() || stepSize.isZero()) {
			throw new IllegalIndexArgumentException("step size",
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		}
		this.stepSize = stepSize;
	}

	@Override
	public AbstractDimension<ZonedDateTime> copy() {
		return new StepSizeDateTimeValues(length, startValue, stepSize, isIndexDimension, getName());
	}

	@Override
	public AbstractDimension<ZonedDateTime> copyWithNewValues(List<ZonedDateTime> values) {
		// setValuesImpl runs on the copy, so this instance keeps its values even when the list is
		// rejected.
		StepSizeDateTimeValues copy = (StepSizeDateTimeValues) copy();
		copy.setValuesImpl(values);
		return copy;
	}
}
