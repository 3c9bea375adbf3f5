package com.solrevex.timeseriesanalysis.datamodel.dimension;

import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.exception.InvalidValueException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 *  A list of equally distributed {@link Double}s, defined by a start value and a step size.
 *  This dimension may be defined to solely be used as an index. In this case, the dimension must be equidistant
 *  and represent distinct values. In particular, it cannot hold {@Value Double#NaN}, missing values, or invalid values.
 *  
 *  @see AbstractDimension
 */
public class StepSizeRealValues extends AbstractDimension<Double>{
	
	private static final long serialVersionUID = 5835476717992066224L;
	public static final String DEFAULT_NAME = "Step Size Real";
	
	// TODO::TS make final when series is immutable
	private int length;
	private double startValue;
	private double stepSize;
	
	/**
	 * @param length - the length of your dimension
	 * @param startValue - the start value of the equidistant dimension
	 * @param stepSize - the step size between every value
	 * @param isIndexDimension - indicator, whether the dimension is used as index dimension
	 */
	public StepSizeRealValues(int length, double startValue, double stepSize, boolean isIndexDimension) {
		super(isIndexDimension, SeriesBuilder.IndexType.STEP_SIZE_REAL, null);
		this.setLength(length);
		this.setStartValue(startValue);
		this.setStepSize(stepSize);
	}
	
	/**
	 * @param length - the length of your dimension
	 * @param startValue - the start value of the equidistant dimension
	 * @param stepSize - the step size between every value
	 * @param isIndexDimension - indicator, whether the dimension is used as index dimension
	 * @param name - unique name within your time series
	 */
	public StepSizeRealValues(int length, double startValue, double stepSize, boolean isIndexDimension, String name) {
		super(isIndexDimension, SeriesBuilder.IndexType.STEP_SIZE_REAL, null, name);
		this.setLength(length);
		this.setStartValue(startValue);
		this.setStepSize(stepSize);
	}

	@Override
	protected Double getValueImpl(int index) {
		checkIndex(index);
		// Values are computed, not stored, so they carry floating-point rounding; 3 * 0.1 is
		// 0.30000000000000004.
		return startValue + index * stepSize;
	}

	@Override
	protected List<Double> getValuesImpl() {
		List<Double> values = new ArrayList<>();
		for (int i = 0; i < getLength(); i++) {
			values.add(getValueImpl(i));
		}
		return values;
	}

	@Override
	protected void setValueImpl(int index, Double value) {
		checkIndex(index);
		if (isMissing(value)) {
			throw new ArgumentIsNullException("value");
		} else {
			// The tolerance is (index + 1) ulps of the larger of start value and given value. So 0.3
			// is accepted where the computed value is its neighbouring double 0.30000000000000004.
			// The tolerance scales with the magnitude of the values and with the index.
			if (Math.abs(value - getValueImpl(index))
					> (index + 1) * Math.ulp(Math.max(Math.abs(startValue), Math.abs(value)))) {
				throw new IllegalArgumentException("Value for the provided index has to be startValue(" + startValue
						+ ") + index(" + index + ")*stepSize(" + stepSize + ") = " + getValueImpl(index)
						+ ". Was: " + value + ". This is not allowed for a StepSizeRealValues.");
			}
		}
	}

	@Override
	protected void setValuesImpl(List<Double> values) {
		if (values == null) {
			throw new ArgumentIsNullException("values list");
		} else if (values.size() < 2) {
			throw new IllegalArgumentException("Length of values list has to be at least 2 for a StepSizeRealValues dimension.");
		} else {
			// The step is derived and validated first. A list whose second value is not above the
			// first therefore fails before length or start change.
			this.setStepSize(values.get(1) - values.get(0));
			this.setLength(values.size());
			this.setStartValue(values.get(0));

			// Each value is checked against start + i*step within the ulp-based tolerance; nothing
			// is stored.
			for (int i = 0; i < length; i++) {
				this.setValueImpl(i, values.get(i));
			}
		}
	}

	@Override
	public void isValidIndexDimension(List<Double> indexValues) {
		// Validation rebuilds length, start and step from the list on a copy, so this dimension
		// stays as it is.
		this.copy().setValuesImpl(indexValues);
	}

	@Override
	public void isValidIndexValue(int index, Double indexValue) {
		checkIndex(index);
		if (isMissing(indexValue)) {
			throw new InvalidValueException("index value", SeriesContainsInvalidValuesException.InvalidValuesType.NAN);
		} else {
			this.setValueImpl(index, indexValue);
		}
	}

	@Override
	public int getLowerArrayIndex(Double indexValue) {
		if (indexValue == null) {
			throw new ArgumentIsNullException("index value");
		} else if (indexValue.isNaN()) {
			throw new InvalidValueException("index value", SeriesContainsInvalidValuesException.InvalidValuesType.NAN);
		} else if (indexValue < startValue) {
			// Same sentinels as the date dimension: below the start the lower index is
			// Integer.MIN_VALUE, and above the end the upper index is Integer.MAX_VALUE.
			return Integer.MIN_VALUE;
		} else if (indexValue > getValueImpl(length - 1)) {
			return getLength() - 1;
		} else {
			// With start 0 and step 0.5, the value 1.25 gives floor(2.5) = 2 here and ceil 3 in
			// getUpperArrayIndex, while 1.0 gives 2 in both.
			return (int) Math.floor((indexValue - startValue) / stepSize);
		}
	}

	@Override
	public int getUpperArrayIndex(Double indexValue) {
		if (indexValue == null) {
			throw new ArgumentIsNullException("index value");
		} else if (indexValue.isNaN()) {
			throw new InvalidValueException("index value", SeriesContainsInvalidValuesException.InvalidValuesType.NAN);
		} else if (indexValue < startValue) {
			return 0;
		} else if (indexValue > getValueImpl(length - 1)) {
			return Integer.MAX_VALUE;
		} else {
			return (int) Math.ceil((indexValue - startValue) / stepSize);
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
	public boolean isMissing(Double value) {
		// NaN counts as missing as well as null, so setValueImpl and isValidIndexValue reject it.
		return value == null || value.isNaN();
	}

	@Override
	public double convertValueToDoubleValue(Double value) {
		if (isMissing(value)) {
			return Double.NaN;
		} else {
			return value;
		}
	}
	
	@Override
	public Double convertDoubleValueToValue(double doubleValue) {
		// There is no finiteness check; NaN comes back as NaN, which isMissing treats as missing.
		return doubleValue;
	}

	@Override
	protected AbstractDimension<Double> getSubDimensionImpl(int lowerArrayIndex, int upperArrayIndex) {
		// The upper index is exclusive: lower 2 and upper 5 give three values. Equal indices fail
		// in setLength.
		return new StepSizeRealValues(upperArrayIndex - lowerArrayIndex, 
				getValueImpl(lowerArrayIndex), this.stepSize, this.isIndexDimension, this.getName());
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

	public double getStartValue() {
		return startValue;
	}

	/**
	 * The parameter is boxed so that null can be reported; infinity and NaN are rejected.
	 */
	public void setStartValue(Double startValue) {
		if (startValue == null) {
			throw new ArgumentIsNullException("start value");
		} else if (!Double.isFinite(startValue)) {
			throw new IllegalArgumentException("Provided start value is non-finite.");
		} else {
			this.startValue = startValue;
		}
	}

	public double getStepSize() {
		return stepSize;
	}

	public void setStepSize(Double stepSize) {
		if (stepSize == null) {
			throw new ArgumentIsNullException("step size");
		} else if (!Double.isFinite(stepSize)) {
			throw new IllegalArgumentException("Provided step size is non-finite.");
		} else if (stepSize <= 0.0) {
			throw new IllegalIndexArgumentException("step size", stepSize,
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
	public AbstractDimension<Double> copy() {
		return new StepSizeRealValues(this.getLength(), this.getStartValue(), this.getStepSize(), this.isIndexDimension, this.getName());
	}

	@Override
	public AbstractDimension<Double> copyWithNewValues(List<Double> values) {
		if (this.isIndexDimension) {
			this.isValidIndexDimension(values);
		}
		// The step comes from the first two values, so at least two entries are needed. For
		// non-index dimensions the rest are not checked.
		return new StepSizeRealValues(values.size(), values.get(0), values.get(1)-values.get(0), 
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
		StepSizeRealValues other = (StepSizeRealValues) obj;
		// Start and step are compared exactly, without the tolerance used in setValueImpl.
		return other.isIndexDimension == this.isIndexDimension && other.getLength() == this.length 
				&& other.getStartValue() == this.startValue && other.getStepSize() == this.stepSize 
				&& other.getName().equals(this.getName());
	}
	
}
