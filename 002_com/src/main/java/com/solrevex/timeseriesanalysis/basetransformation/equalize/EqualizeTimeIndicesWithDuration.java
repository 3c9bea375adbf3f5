/*
 * Equalizes series with Instant indices into a ZonedDateTime index with a Duration step. Start and
 * stop taken from the original are converted into the JVM's default zone. New indices are
 * converted back to Instant so they sort into the same TreeMap keys as the original indices. Stop
 * must be strictly after start, and the step must be positive.
 */
package com.solrevex.timeseriesanalysis.basetransformation.equalize;

import com.solrevex.timeseriesanalysis.datamodel.dimension.StepSizeDateTimeValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import java.io.Serializable;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Implementation of {@link AbstractEqualizeTimeSeries} for {@link Instant} index dimensions,
 * creating a {@link ZonedDateTime} index dimension with a {@link Duration} step size.
 *
 * @param <V>
 *            The type of the values in the series.
 */
public class EqualizeTimeIndicesWithDuration<V extends Serializable>
		extends
			AbstractEqualizeTimeSeries<Instant, ZonedDateTime, V, Duration> {

	/**
	 * Constructor for an {@link EqualizeTimeIndicesWithDuration}.
	 */
	protected EqualizeTimeIndicesWithDuration() {
	}

	@Override
	protected ZonedDateTime convertItoJ(Instant value) {
		if (value == null) {
			return null;
		}
		// The zone is the runtime's default, so printed index values vary by machine; toInstant in
		// convertJtoI recovers the same instant whatever the zone.
		return ZonedDateTime.ofInstant(value, ZoneId.systemDefault());
	}

	@Override
	protected Instant convertJtoI(ZonedDateTime value) {
		if (value == null) {
			return null;
		}
		return value.toInstant();
	}

	@Override
	protected Duration computeStepSize(ZonedDateTime startValue, ZonedDateTime stopValue, int numberOfExamples) {
		if (numberOfExamples <= 1)
			throw new IllegalArgumentException("Number of examples has to be larger than 1. Was: " + numberOfExamples);
		// One hour between start and stop with 5 examples gives 60 min / 4 = 15 min per step.
		// Duration.dividedBy rounds toward zero, so leftover nanoseconds are dropped.
		return Duration.between(startValue, stopValue).dividedBy(numberOfExamples - 1);
	}

	@Override
	protected void checkJValue(ZonedDateTime value) {
		if (value == null) {
			throw new ArgumentIsNullException("value");
		}
	}

	@Override
	protected void checkStartAndStop(ZonedDateTime startValue, ZonedDateTime stopValue) {
		if (startValue != null && stopValue != null) {
			// isAfter compares instants, so equal instants in different zones also fail this
			// check.
			if (!stopValue.isAfter(startValue)) {
				throw new IllegalArgumentException("Provided stopValue (" + stopValue.toString()
						+ ") is not after the provided startValue (" + startValue.toString() + ").");
			}
		}
	}

	@Override
	protected void checkStepSize(Duration stepSize) {
		// A Duration is always finite, so unlike the Double version only the sign is checked.
		if (stepSize.isNegative() || stepSize.isZero())
			throw new IllegalIndexArgumentException(STEP_SIZE_DESCRIPTOR,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
	}

	@Override
	public int calculateNumberOfExamples(ZonedDateTime startValue, ZonedDateTime stopValue, Duration stepSize) {
		// Rounding up gives one more step when the range is not a whole multiple: 60 min with a 25
		// min step gives 2.4, rounded to 3, plus 1 = 4 examples.
		return StepSizeDateTimeValues.divide(Duration.between(startValue, stopValue), stepSize,
				RoundingMode.CEILING) + 1;
	}

	@Override
	protected IndexDimension<ZonedDateTime> createNewIndexDimension(int numberOfExamples, ZonedDateTime startValue,
			Duration stepSize, String name) {
		return new StepSizeDateTimeValues(numberOfExamples, startValue, stepSize, true, name);
	}

	@Override
	public AbstractEqualizeTimeSeries<Instant, ZonedDateTime, V, Duration> copy() {
		return copySettings(new EqualizeTimeIndicesWithDuration<V>());
	}
}
