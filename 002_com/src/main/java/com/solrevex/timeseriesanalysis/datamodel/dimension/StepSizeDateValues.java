package com.solrevex.timeseriesanalysis.datamodel.dimension;

import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.exception.InvalidValueException;

import java.time.Instant;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import shadow.apache.commons.math3.util.Pair;

/**
 *  A list of equally distributed {@link ZonedDateTime}s representing e.g. hourly changing values.
 *  This dimension may be defined to solely be used as an index. In this case, the dimension must be equidistant
 *  and represent distinct values. In particular, it cannot hold {@Value Double#NaN}, missing values, or invalid values.
 *  
 *  @see Period
 *  @see AbstractDimension
 */
public class StepSizeDateValues extends AbstractDimension<ZonedDateTime> {
	
	private static final long serialVersionUID = 6757355512618517673L;
	public static final String DEFAULT_NAME = "Step Size Date";

	// TODO::TS make final when series is immutable
	private int length;
	private ZonedDateTime startValue;
	private Period stepSize;

	/**
	 * @param length - the length of your dimension
	 */
	public StepSizeDateValues(int length, ZonedDateTime startValue, Period stepSize, boolean isIndexDimension) {
		super(isIndexDimension, SeriesBuilder.IndexType.STEP_SIZE_DATE, null);
		this.setLength(length);
		this.setStartValue(startValue);
		this.setStepSize(stepSize);
	}

	/**
	 * @param name - unique name within your time series
	 */
	public StepSizeDateValues(int length, ZonedDateTime startValue, Period stepSize, boolean isIndexDimension, String name) {
		super(isIndexDimension, SeriesBuilder.IndexType.STEP_SIZE_DATE, null, name);
		this.setLength(length);
		this.setStartValue(startValue);
		this.setStepSize(stepSize);
	}
	
	@Override
	protected ZonedDateTime getValueImpl(int index) {
		checkIndex(index);
		// The period is multiplied before it is added, so month steps are measured from the start
		// and do not drift at month ends. For example, 31 Jan plus P2M is 31 Mar, while adding P1M
		// twice gives 28 Mar.
		return startValue.plus(stepSize.multipliedBy(index));
	}

	@Override
	protected List<ZonedDateTime> getValuesImpl() {
		List<ZonedDateTime> values = new ArrayList<>();
		for (int i = 0; i < getLength(); i++) {
			values.add(getValueImpl(i));
		}
		return values;
	}

	@Override
	protected void setValueImpl(int index, ZonedDateTime value) {
		checkIndex(index);
		if (isMissing(value)) {
			throw new ArgumentIsNullException("value");
		} else if (!value.equals(getValueImpl(index))) {
			throw new IllegalArgumentException("Value for the provided index has to be startValue("
					+ startValue.toString() + ") + index(" + index + ")*stepSize("+ stepSize.toTotalMonths() + " months, " + stepSize.getDays() + " days) = " 
					+ getValueImpl(index).toString() + ". Was: " + value.toString() + ". This is not allowed for a StepSizeDateValues.");
		}
	}

	@Override
	protected void setValuesImpl(List<ZonedDateTime> values) {
		if (values == null) {
			throw new ArgumentIsNullException("values list");
		} else if (values.size() < 2) {
			throw new IllegalArgumentException("Length of values list has to be at least 2 for a StepSizeDateValues dimension.");
		} else {
			int oldLength = this.length;
			ZonedDateTime oldStartValue = this.startValue;
			Period oldStepSize = this.stepSize;
			try {
				this.setLength(values.size());
				this.setStartValue(values.get(0));
				// Only the dates are compared, so the step is a whole number of years, months and
				// days. The check below rejects pairs whose time of day differs: 10:00 followed by
				// 11:00 the next day yields P1D and a computed 10:00.
				this.setStepSize(Period.between(values.get(0).toLocalDate(), values.get(1).toLocalDate()));
				
				if (!getValueImpl(1).equals(values.get(1))) {
					throw new IllegalArgumentException("Time difference between first two values is not a Period.");
				}
				// Every value, including the first two, is checked against start + i*step, and the
				// first mismatch throws.
				for (int i = 0; i < length; i++) {
					this.setValueImpl(i, values.get(i));
				}
			} catch (RuntimeException e) {
				this.length = oldLength;
				this.startValue = oldStartValue;
				this.stepSize = oldStepSize;
				throw e;
			}
		}
	}

	@Override
	public void isValidIndexDimension(List<ZonedDateTime> indexValues) {
		// Validation rebuilds length, start and step from the list on a copy, so this dimension
		// stays as it is.
		this.copy().setValuesImpl(indexValues);
	}

	@Override
	public void isValidIndexValue(int index, ZonedDateTime indexValue) {
		checkIndex(index);
		if (isMissing(indexValue)) {
			throw new InvalidValueException("index value", SeriesContainsInvalidValuesException.InvalidValuesType.NAN);
		} else {
			this.setValueImpl(index, indexValue);
		}	
	}

	@Override
	public int getLowerArrayIndex(ZonedDateTime indexValue) {
		if (indexValue == null) {
			throw new ArgumentIsNullException("index value");
		} else if  (indexValue.isBefore(startValue)) {
			// Values outside the range get sentinels. Before the start, the lower index is
			// Integer.MIN_VALUE and the upper index is 0. After the end, the lower index is the
			// last index and the upper index is Integer.MAX_VALUE.
			return Integer.MIN_VALUE;
		} else if (indexValue.isAfter(getValueImpl(length - 1))) {
			return getLength() - 1;
		} else {
			return getLeftRightIndex(indexValue).getFirst();
		}
	}

	@Override
	public int getUpperArrayIndex(ZonedDateTime indexValue) {
		if (indexValue == null) {
			throw new ArgumentIsNullException("index value");
		} else if (indexValue.isBefore(startValue)) {
			return 0;
		} else if (indexValue.isAfter(getValueImpl(length - 1))) {
			return Integer.MAX_VALUE;
		} else {
			return getLeftRightIndex(indexValue).getSecond();
		}	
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
	public boolean isMissing(ZonedDateTime value) {
		return value == null;
	}

	@Override
	public double convertValueToDoubleValue(ZonedDateTime value) {
		if (isMissing(value)) {
			return Double.NaN;
		} else {
			// Epoch milliseconds, so any sub-millisecond part and the zone are dropped.
			return value.toInstant().toEpochMilli();
		}
	}

	@Override
	public ZonedDateTime convertDoubleValueToValue(double doubleValue) {
		if (Double.isNaN(doubleValue)) {
			return null;
		} else if (doubleValue < Long.MIN_VALUE) {
			throw new IllegalArgumentException("Provided doubleValue is smaller than Long.MIN_VALUE. Cannot convert it to Instant.");
		} else if (doubleValue > Long.MAX_VALUE) {
			throw new IllegalArgumentException("Provided doubleValue is larger than Long.MAX_VALUE. Cannot convert it to Instant.");
		} else if (Math.abs(Math.rint(doubleValue) - doubleValue) > 0) {
			throw new IllegalArgumentException("Provided doubleValue is not a mathematical (long). Cannot convert it to Instant.");
		} else {
			// The result is always in the JVM default zone. Converting to double and back keeps
			// the instant but does not in general give an equal ZonedDateTime.
			return ZonedDateTime.ofInstant(Instant.ofEpochMilli((long) doubleValue), ZoneId.systemDefault());
		}
	}

	@Override
	protected AbstractDimension<ZonedDateTime> getSubDimensionImpl(int lowerArrayIndex, int upperArrayIndex) {
		// The upper index is exclusive: lower 2 and upper 5 give three values starting at the
		// value of index 2. Equal indices are rejected by setLength.
		return new StepSizeDateValues(upperArrayIndex - lowerArrayIndex, getValueImpl(lowerArrayIndex), 
				this.stepSize, this.isIndexDimension, this.getName());
	}

	@Override
	protected String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.isIndexDimension ? "Index dimension" : "Series values");
		builder.append(" (class: ").append(this.getClass().getName()).append("\n");
		builder.append("Length: ").append(this.getLength()).append(", Start value: ").append(this.startValue);
		builder.append(", StepSize: ").append(this.stepSize).append("\n");
		builder.append(super.toString());
		return builder.toString();
	}
	
	public ZonedDateTime getStartValue() {
		return startValue;
	}

	public void setStartValue(ZonedDateTime startValue) {
		if (startValue == null) {
			throw new ArgumentIsNullException("start value");
		} else {
			this.startValue = startValue;
		}
	}

	public Period getStepSize() {
		return stepSize;
	}

	public void setStepSize(Period stepSize) {
		if (stepSize == null) {
			throw new ArgumentIsNullException("step size");
		} else if (stepSize.isNegative() || stepSize.isZero()) {		
			throw new IllegalIndexArgumentException("step size",
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		} else {
			this.stepSize = stepSize;
		}
	}
	
	@Override
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		if (length <= 0) {
			throw new IllegalIndexArgumentException("length", length,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		} else {
			this.length = length;
		}
	}

	@Override
	public AbstractDimension<ZonedDateTime> copy() {
		return new StepSizeDateValues(this.getLength(), this.getStartValue(), this.getStepSize(), this.isIndexDimension, this.getName());
	}

	@Override
	public AbstractDimension<ZonedDateTime> copyWithNewValues(List<ZonedDateTime> values) {
		if (this.isIndexDimension) {
			this.isValidIndexDimension(values);
		}
		// The step comes from the dates of the first two entries, so at least two values are
		// needed. For non-index dimensions the remaining values are not checked.
		return new StepSizeDateValues(values.size(), values.get(0), Period.between(values.get(0).toLocalDate(), values.get(1).toLocalDate()), 
				this.isIndexDimension, this.getName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(isIndexDimension, length, startValue, stepSize, this.getName());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(this.getClass()).equals(obj.getClass())) {
			return false;
		}
		StepSizeDateValues other = (StepSizeDateValues) obj;
		// Period equality compares units, so steps of P12M and P1Y make unequal dimensions.
		return other.isIndexDimension == this.isIndexDimension && other.getLength() == this.length 
				&& other.getStartValue().equals(this.startValue) && other.getStepSize().equals(this.stepSize) 
				&& other.getName().equals(this.getName());
	}
	
	/**
	 * Given a {@link ZonedDateTime}, this method evaluates at which indices in the series the index value is located.
	 * If index value is not found within this dimension, the left and right index are those which enclose the index
	 * value in the dimension.
	 * @param indexValue - index value
	 * @return the left and right index
	 */
	public Pair<Integer, Integer> getLeftRightIndex(ZonedDateTime indexValue) {
		
		// get estimate, how many days index is away from startValue and initialize left and right index
		Period period = Period.between(this.startValue.toLocalDate(), indexValue.toLocalDate());
		// Initial guess from the 365/30-day approximation. With start 1 Jan, step P1M and value 15
		// Jul, the period is P6M14D, so 194 / 30 = 6. The guess may be off either way; the loops
		// below correct it.
		int leftIndex = estimateNumberOfDays(period) / estimateNumberOfDays(this.stepSize);
		int rightIndex = leftIndex;
		// An exact hit skips both loops and returns the same index twice.
		boolean returnPair = this.getValueImpl(leftIndex).isEqual(indexValue);
		boolean stopFirstLoop = returnPair;
		ZonedDateTime leftValue;
		ZonedDateTime rightValue;
		
		// evaluate left and right index into the correct local order, i.e. left value smaller than index value and right value bigger
		while (!stopFirstLoop) {
			leftValue = this.getValueImpl(leftIndex);
			rightValue = this.getValueImpl(rightIndex);
			stopFirstLoop = (leftValue.isBefore(indexValue) || leftValue.isEqual(indexValue)) 
					&& (rightValue.isAfter(indexValue) || rightValue.isEqual(indexValue)); 
			if (leftValue.isAfter(indexValue)) {
				leftIndex -= 1;
			}
			if (rightValue.isBefore(indexValue)) {
				rightIndex += 1;
			}
		}
		
		// evaluate left and right index into the correct global order, i.e. no two left or right values exist which are not in local left and right order
		ZonedDateTime neighborLeftValue;
		ZonedDateTime neighborRightValue;
		// Then narrow: move each end inward while its inner neighbour still lies on the same side
		// of indexValue.
		while (!returnPair) {
			neighborLeftValue = this.getValueImpl(leftIndex + 1);
			neighborRightValue = this.getValueImpl(rightIndex - 1);
			returnPair = (neighborLeftValue.isAfter(indexValue) || neighborLeftValue.isEqual(indexValue)) 
					&& (neighborRightValue.isBefore(indexValue) || neighborRightValue.isEqual(indexValue)); 

			if (!neighborLeftValue.isAfter(indexValue)) {
				leftIndex += 1;
			}
			if (!neighborRightValue.isBefore(indexValue)) {
				rightIndex -= 1;
			}
		}
		
		return new Pair<Integer, Integer>(leftIndex, rightIndex);
	}
	
	/**
	 * Calculates an estimate for the number of days represented by the period.
	 * @param period - some {@link Period}
	 * @return an integer value representing (an estimate of) the number of days
	 */
	public static int estimateNumberOfDays(Period period) {
		// normalize years and months to obtain them separately
		period = period.normalized();
		// Days are not normalized into months. For example, P14M5D becomes P1Y2M5D, which gives
		// 365 + 60 + 5 = 430.
		return (period.getYears() * 365) + (period.getMonths() * 30) + period.getDays();
	} 
	
}
