package com.solrevex.timeseriesanalysis.basetransformation.equalize;

import com.solrevex.timeseriesanalysis.datamodel.dimension.StepSizeDateValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import java.io.Serializable;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import shadow.apache.commons.math3.util.Pair;

/**
 This class implements time indices with {@link Period} as the step size dimension.</br>
 For examples see the JavaDoc of the class <code>AbstractEqualizeTimeSeries</code>.</br>
 </br></br>
 In addition:
 <ul>
 <li>The period unit of the step size during the equalize is only days!
 </li>
 </ul>
 **/

public class EqualizeTimeIndicesWithPeriod<V extends Serializable> extends AbstractEqualizeTimeSeries<Instant, ZonedDateTime, V, Period> {

	/**
	 * If set to true, the start time will be rounded down and the stop time rounded up to full days.
	 */
	private boolean roundStartAndStop = false;

	/**
	 * If set to true, the {@link #calculateNumberOfExamples(ZonedDateTime, ZonedDateTime, Period)} method will be called
	 * to calculate the actual number of examples. This only does something if
	 * the {@link #equalizeMethod} is set to {@link EqualizeMethod#FIXED_NUMBER_AND_RANGE}
	 * or {@link EqualizeMethod#DISTRIBUTE_SAME_RANGE}.
	 */
	private boolean adaptNumberOfExamples = false;

	/**
	 * Creates an instance of this class.
	 *
	 * @param roundStartAndStop
	 * 		Will the start time be rounded down and the stop time rounded up?
	 * @param adaptNumberOfExamples
	 * 		Will the number of examples be adapted? See also {@link #adaptNumberOfExamples}.
	 */
	protected EqualizeTimeIndicesWithPeriod(boolean roundStartAndStop, boolean adaptNumberOfExamples) {
		this.roundStartAndStop = roundStartAndStop;
		this.adaptNumberOfExamples = adaptNumberOfExamples;
	}

	/**
	 * Converts the given time object to a {@link ZonedDateTime} instance.
	 * The time zone is set to {@link ZoneId#systemDefault()}.
	 * 
	 * @param value
	 * 		The time object to convert.
	 * @return
	 * 		The given time object as {@link ZonedDateTime} instance, or <code>null</code> if <code>null</code> is given.
	 */
	@Override
	protected ZonedDateTime convertItoJ(Instant value) {
		if (value == null) {
			return null;
		}
		// Uses the JVM default zone, so the day boundaries for rounding and the day steps follow
		// that zone.
		return ZonedDateTime.ofInstant(value, ZoneId.systemDefault());
	}

	/**
	 * Converts the given {@link ZonedDateTime} instance to a {@link Instant} instance.
	 *
	 * @param value
	 * 		The ZonedDateTime instance to convert.
	 * @return 
	 * 		The given {@link ZonedDateTime} instance as {@link Instant} instance, or <code>null</code> if
	 * 		<code>null</code> is given.
	 */
	@Override
	protected Instant convertJtoI(ZonedDateTime value) {
		if (value == null) {
			return null;
		}
		return value.toInstant();
	}

	/**
	 * Compute the step size in days based on a linear time distribution.</br>
	 * Starting from an estimate, the number of days is adjusted until the end date reached with
	 * <code>numberOfExamples</code> examples is not before <code>stopValue</code>.
	 *  
	 * @param startValue
	 * 		The start value of the time dimension.
	 * @param stopValue
	 * 		The stop value of the time dimension.
	 * @param numberOfExamples
	 * 		The number of examples that will be generated during the equalize.
	 * 
	 * @return
	 * 		The calculated step size according to the provided start and stop values and the
	 * 		number of examples to generate.
	 */
	@Override
	protected Period computeStepSize(ZonedDateTime startValue, ZonedDateTime stopValue, int numberOfExamples) {
		// Starts from a day count estimated from the calendar period between the two local dates.
		// The loops below correct it against the exact end date, which also includes the time of
		// day. If that end date already equals stopValue, neither branch runs and the estimate is
		// kept.
		int estNumber = StepSizeDateValues.estimateNumberOfDays(Period.between(startValue.toLocalDate(), stopValue.toLocalDate()));
		if (calcEndDate(startValue, estNumber, numberOfExamples).isBefore(stopValue)) {
			// The step is too short here, so it grows one day at a time and stops at the first
			// count whose end date is not before stopValue. For example, with 3 examples and 5
			// days the end date is startValue plus 10 days.
			while (calcEndDate(startValue, estNumber, numberOfExamples).isBefore(stopValue)) {
				estNumber++;
			}
		} else if (calcEndDate(startValue, estNumber, numberOfExamples).isAfter(stopValue)) {
			// The step is too long here, so it shrinks until the end date is no longer after
			// stopValue. If that end date falls before stopValue, it steps back up by one day.
			while (calcEndDate(startValue, estNumber, numberOfExamples).isAfter(stopValue)) {
				estNumber--;
			}
			if (calcEndDate(startValue, estNumber, numberOfExamples).isBefore(stopValue)) {
				estNumber++;
			}
		}
		return Period.ofDays(estNumber);
	}

	/**
	 * Check if the given item is a valid domain value.</br></br>
	 * 
	 * <b>NOTE: If <code>null</code> is provided, an {@link ArgumentIsNullException} is thrown!</b>
	 * 
	 * @param value
	 * 		The value to check.
	 */
	@Override
	protected void checkJValue(ZonedDateTime value) {
		if (value == null) {
			throw new ArgumentIsNullException("value");
		}
	}

	/**
	 * Checks that the <code>stopValue</code> is after the <code>startValue</code> if both are provided.
	 *
	 * @param startValue
	 * 		The start value.
	 * @param stopValue
	 * 		The stop value.
	 */
	@Override
	protected void checkStartAndStop(ZonedDateTime startValue, ZonedDateTime stopValue) {
		// Equal start and stop values are rejected too. If either side is null, the check is
		// skipped.
		if (startValue != null && stopValue != null && !stopValue.isAfter(startValue)) {
			throw new IllegalArgumentException("Provided stopValue (" + stopValue.toString() + ") is not after the " +
					"provided startValue (" + startValue.toString() + ").");
		}
	}

	/**
	 * Checks if the step size is valid, i.e. neither negative nor zero.</br></br>
	 * 
	 * @param stepSize
	 * 		The step size to check.
	 */
	@Override
	protected void checkStepSize(Period stepSize) {
		// isNegative is true if any unit is negative, so a mixed period such as one month minus
		// one day is also rejected.
		if (stepSize.isNegative() || stepSize.isZero()) {
			throw new IllegalIndexArgumentException("step size", IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		}
	}

	/**
	 * Calculates the number of equidistant examples in the given range with the specified step size.</br></br>
	 * 
	 * @param startValue
	 * 		The start value of the range.
	 * @param stopValue
	 * 		The stop value of the range.
	 * @param stepSize
	 * 		The step size between two subsequent values.
	 * 
	 * @return
	 * 		The number of examples to generate if the provided example set should be
	 * 		equalized in the specified range with the given step size.
	 * 
	 */
	@Override
	public int calculateNumberOfExamples(ZonedDateTime startValue, ZonedDateTime stopValue,
																			Period stepSize) {
		StepSizeDateValues tempDimension = new StepSizeDateValues(2, startValue, stepSize, true);
		// Adding one to the right-hand index found for stopValue turns a zero-based position into
		// a count of examples.
		return tempDimension.getLeftRightIndex(stopValue).getSecond() + 1;
	}

	/**
	 * 
	 * @param numberOfExamples
	 * 		The number of examples.
	 * @param startValue
	 * 		The start value.
	 * @param stepSize
	 * 		The step size.
	 * @param name
	 * 		The dimension name.
	 * 
	 * @return
	 * 		An instance of {@link IndexDimension}.
	 */
	@Override
	protected IndexDimension<ZonedDateTime> createNewIndexDimension(int numberOfExamples, ZonedDateTime startValue,
																																	Period stepSize, String name) {
		return new StepSizeDateValues(numberOfExamples, startValue, stepSize, true, name);
	}

	/**
	 * Rounds the current start and stop values, see {@link #updateStartStop()}.
	 */
	@Override
	protected void additionalDistributeSameRangeSettings() {
		updateStartStop();
	}

	/**
	 * Rounds the current start and stop values, see {@link #updateStartStop()}.
	 */
	@Override
	protected void additionalFixedNumberAndRangeSettings() {
		updateStartStop();
	}

	/**
	 * Rounds the current start and stop values, see {@link #updateStartStop()}.
	 */
	@Override
	protected void additionalFixedRangeAndStepSizeSettings() {
		updateStartStop();
	}

	/**
	 * Rounds the current start and stop values, see {@link #updateStartStop()}.
	 */
	@Override
	protected void additionalFixedNumberAndStepSizeSettings() {
		updateStartStop();
	}

	/**
	 * Calls {@link #roundStartAndStop(ZonedDateTime, ZonedDateTime)} on the current start and stop values.
	 */
	private void updateStartStop() {
		Pair<ZonedDateTime, ZonedDateTime> startStop = roundStartAndStop(currentStartValue, currentStopValue);
		currentStartValue = startStop.getFirst();
		currentStopValue = startStop.getSecond();
	}

	/**
	 * Recalculates the current number of examples if {@link #adaptNumberOfExamples} is set and the
	 * equalize method is {@link EqualizeMethod#DISTRIBUTE_SAME_RANGE} or
	 * {@link EqualizeMethod#FIXED_NUMBER_AND_RANGE}.
	 */
	@Override
	protected void addGeneralSettings() {
		if (adaptNumberOfExamples &&
				(equalizeMethod == EqualizeMethod.DISTRIBUTE_SAME_RANGE ||
						equalizeMethod == EqualizeMethod.FIXED_NUMBER_AND_RANGE)) {
			// Replaces the requested count with one derived from currentStartValue,
			// currentStopValue and currentStepSize as they stand at this point.
			currentNumberOfExamples = calculateNumberOfExamples(currentStartValue, currentStopValue, currentStepSize);
		}
	}

	/**
	 * Returns the end point of the expected time frame.</br>
	 * This method also verifies the input.
	 *
	 * @param startValue
	 * 		The start value.
	 * @param numberOfDaysInPeriod
	 * 		The number of days in each period.
	 * @param numberOfExamples
	 * 		The number of expected examples
	 * 
	 * @return
	 * 		The estimated end date obtained by adding {@link Period#ofDays(int)} with
	 * 		the provided <code>numberOfDaysInPeriod</code> <code>numberOfExamples - 1</code> times
	 * 		to the provided <code>startValue</code>.
	 * 
	 */
	private static ZonedDateTime calcEndDate(ZonedDateTime startValue, int numberOfDaysInPeriod, int numberOfExamples) {
		// Every end-date evaluation in computeStepSize goes through this check, so computing a
		// step size needs at least 2 examples.
		if (numberOfExamples <= 1) {
			throw new IllegalArgumentException("Number of examples has to be larger than 1. Was: "
					+ numberOfExamples);
		}
		// Adding a Period of days moves the local date and keeps the local time of day. Across a
		// daylight saving change, one step can therefore be 23 or 25 hours long.
		return startValue.plus(Period.ofDays(numberOfDaysInPeriod).multipliedBy(numberOfExamples - 1));
	}

	/**
	 * Round the start and stop values towards the flooring/ceiling rounded time without time of day.
	 *
	 * @param startValue
	 * 		The expected start value.
	 * @param stopValue
	 * 		The expected stop value.
	 * 
	 * @return
	 * 		A pair containing the rounded <code>startValue</code> and <code>stopValue</code>.
	 * 
	 */
	protected Pair<ZonedDateTime, ZonedDateTime> roundStartAndStop(ZonedDateTime startValue, ZonedDateTime stopValue) {
		if (roundStartAndStop) {
			if (startValue != null) {
				// The start value is floored to midnight of its own day in its own zone.
				startValue = startValue.truncatedTo(ChronoUnit.DAYS);
			}
			if (stopValue != null) {
				// The stop value is ceiled to a day boundary. A value already at midnight stays as
				// it is; anything later moves to the next midnight, so 14:30 becomes 00:00 of the
				// following day. Null values pass through unchanged.
				ZonedDateTime tempStopTime = stopValue.truncatedTo(ChronoUnit.DAYS);
				if (!stopValue.equals(tempStopTime)) {
					stopValue = tempStopTime.plusDays(1);
				}
			}
		}
		return new Pair<>(startValue, stopValue);
	}

	@Override
	public AbstractEqualizeTimeSeries<Instant, ZonedDateTime, V, Period> copy() {
		// Only the two flags go through the constructor. The remaining settings are carried over
		// by copySettings.
		return this.copySettings(new EqualizeTimeIndicesWithPeriod<V>(roundStartAndStop, adaptNumberOfExamples));
	}
}
