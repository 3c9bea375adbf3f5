/*
 * Equalizes series whose index and step are both Double, so the output index keeps the input's
 * type. convertItoJ and convertJtoI return their argument unchanged. The check methods enforce
 * that start and stop are finite, stop lies strictly above start, and the step is finite and
 * positive.
 */
package com.solrevex.timeseriesanalysis.basetransformation.equalize;

import com.solrevex.timeseriesanalysis.datamodel.dimension.StepSizeRealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.exception.InvalidValueException;

import java.io.Serializable;

/**
 * Implementation of {@link AbstractEqualizeTimeSeries} for {@link Double} {@link IndexDimension}.
 *
 * @param <V>
 *            The type of the values in the series.
 */
public class EqualizeRealIndices<V extends Serializable>
		extends
			AbstractEqualizeTimeSeries<Double, Double, V, Double> {

	/**
	 * Constructor for an {@link EqualizeRealIndices}.
	 */
	protected EqualizeRealIndices() {
	}

	@Override
	protected Double convertItoJ(Double value) {
		return value;
	}

	@Override
	protected Double convertJtoI(Double value) {
		return value;
	}

	@Override
	protected Double computeStepSize(Double startValue, Double stopValue, int numberOfExamples) {
		// The superclass's checkStartAndStop lets nulls through, so null or non-finite ends are
		// rejected here before the subtraction.
		checkJValue(startValue);
		checkJValue(stopValue);
		if (numberOfExamples <= 1)
			throw new IllegalArgumentException("Number of examples has to be larger than 1. Was: " + numberOfExamples);
		// Both ends are included, so the range splits into numberOfExamples - 1 intervals: start
		// 0, stop 10 and 5 examples give 10 / 4 = 2.5, that is 0, 2.5, 5, 7.5, 10.
		return (stopValue - startValue) / (numberOfExamples - 1);
	}

	@Override
	protected void checkJValue(Double value) {
		if (value == null) {
			throw new ArgumentIsNullException("value");
		}
		if (!Double.isFinite(value)) {
			throw new InvalidValueException("value", SeriesContainsInvalidValuesException.InvalidValuesType.NON_FINITE);
		}
	}

	@Override
	protected void checkStartAndStop(Double startValue, Double stopValue) {
		if (startValue != null && stopValue != null) {
			// Equal start and stop are rejected too; otherwise computeStepSize would return 0,
			// which checkStepSize then refuses.
			if (stopValue <= startValue) {
				throw new IllegalArgumentException(
						"Provided stopValue (" + stopValue + ") is smaller or equal to provided startValue ("
								+ startValue + ").");
			}
		}
	}

	@Override
	protected void checkStepSize(Double stepSize) {
		if (stepSize == null) {
			throw new ArgumentIsNullException(STEP_SIZE_DESCRIPTOR);
		} else if (!Double.isFinite(stepSize)) {
			throw new InvalidValueException(STEP_SIZE_DESCRIPTOR,
					SeriesContainsInvalidValuesException.InvalidValuesType.NON_FINITE);
		} else if (stepSize <= 0) {
			// A zero step is refused along with negative ones because it never advances the index
			// and would make calculateNumberOfExamples divide by zero.
			throw new IllegalIndexArgumentException(STEP_SIZE_DESCRIPTOR, stepSize,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		}
	}

	@Override
	public int calculateNumberOfExamples(Double startValue, Double stopValue, Double stepSize) {
		// Rounding up covers a range that is not a whole number of steps: start 0, stop 10, step 3
		// gives ceil(3.33) = 4, plus 1 = 5 examples. With step 2.5 the quotient is exactly 4, also
		// 5 examples.
		return (int) Math.ceil((stopValue - startValue) / stepSize) + 1;
	}

	@Override
	protected IndexDimension<Double> createNewIndexDimension(int numberOfExamples, Double startValue, Double stepSize,
			String name) {
		return new StepSizeRealValues(numberOfExamples, startValue, stepSize, true, name);
	}

	@Override
	public AbstractEqualizeTimeSeries<Double, Double, V, Double> copy() {
		// copySettings applies the settings through the setters, so the stored values go through
		// this class's checks again.
		return copySettings(new EqualizeRealIndices<V>());
	}
}
