package com.solrevex.timeseriesanalysis.basetransformation.equalize;

import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.methods.transformation.ReplaceMissingValues;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.Period;
import java.time.ZonedDateTime;

/**
 * This is a class for building different kind of equalize time series.</br>
 * If <code>reset()</code> is called during the creation process, the time series that will
 * be created is the one that was given as the initial value during creation.</br>
 * Call <code>build()</code> when done.
 * 
 *
 * @param <I>
 * 		The type of the index dimension.
 * @param <J>
 * 		The Type of the custom start, end and values dimension value.
 * @param <V>
 * 		The Type of the values.
 * @param <S>
 * 		The Type of the time dimension step size.
 */
public class EqualizeTimeSeriesBuilder<I extends Serializable, J extends Serializable, V extends Serializable, S extends Serializable> {

	/**
	 * The equalize time series that is being built.
	 */
	private AbstractEqualizeTimeSeries<I, J, V, S> equalizeTimeSeries = null;
	
	/**
	 * The equalize time series in its initial state.</br>
	 * The information is used during <code>reset()</code>.
	 */
	private AbstractEqualizeTimeSeries<I, J, V, S> initialEqualizeTimeSeries = null;

	/**
	 * Creates a new builder for real based time indices.
	 * 
	 * @param <A>
	 * 		Corresponds to the <code>V</code> type of the {@link EqualizeTimeSeriesBuilder}.
	 * 
	 * @return
	 * 		A freshly created instance of {@link EqualizeTimeSeriesBuilder} with {@link EqualizeRealIndices}
	 * 		as starting point.
	 * 
	 */
	public static <A extends Serializable> EqualizeTimeSeriesBuilder<Double, Double, A, Double> realIndices() {
		EqualizeTimeSeriesBuilder<Double, Double, A, Double> builder = new EqualizeTimeSeriesBuilder<>();
		// Two separate instances are created: one is configured by the setters, and the other
		// stays untouched as the template for reset().
		builder.equalizeTimeSeries = new EqualizeRealIndices<>();
		builder.initialEqualizeTimeSeries = new EqualizeRealIndices<>();
		return builder;
	}

	/**
	 * Creates a new builder for time based indices with a duration as step size.
	 * 
	 * @param <A>
	 * 		Corresponds to the <code>V</code> type of the {@link EqualizeTimeSeriesBuilder}.
	 * 
	 * @return
	 * 		A freshly created instance of {@link EqualizeTimeSeriesBuilder} with
	 * 		{@link EqualizeTimeIndicesWithDuration} as starting point.
	 * 
	 */
	public static <A extends Serializable> EqualizeTimeSeriesBuilder<Instant, ZonedDateTime, A, Duration> timeIndicesWithDuration() {
		EqualizeTimeSeriesBuilder<Instant, ZonedDateTime, A, Duration> builder = new EqualizeTimeSeriesBuilder<>();
		builder.equalizeTimeSeries = new EqualizeTimeIndicesWithDuration<>();
		builder.initialEqualizeTimeSeries = new EqualizeTimeIndicesWithDuration<>();
		return builder;
	}

	/**
	 * Creates a new builder for time based indices with a period as step size.
	 * 
	 * @param roundStartAndStop
	 * 		See {@link EqualizeTimeIndicesWithPeriod#roundStartAndStop}.
	 * @param adaptNumberOfExamples
	 * 		See {@link EqualizeTimeIndicesWithPeriod#adaptNumberOfExamples}.
	 * 
	 * 
	 * @param <A>
	 * 		Corresponds to the <code>V</code> type of the {@link EqualizeTimeSeriesBuilder}.
	 * 
	 * @return
	 * 		A freshly created instance of {@link EqualizeTimeSeriesBuilder} with
	 * 		{@link EqualizeTimeIndicesWithPeriod} as starting point.
	 * 
	 */
	public static <A extends Serializable> EqualizeTimeSeriesBuilder<Instant, ZonedDateTime, A, Period> timeIndicesWithPeriod(
																																																		boolean roundStartAndStop, boolean adaptNumberOfExamples) {
		EqualizeTimeSeriesBuilder<Instant, ZonedDateTime, A, Period> builder = new EqualizeTimeSeriesBuilder<>();
		// Both instances get the same flags, so reset() keeps the rounding and adapting behaviour
		// chosen here.
		builder.equalizeTimeSeries = new EqualizeTimeIndicesWithPeriod<>(roundStartAndStop, adaptNumberOfExamples);
		builder.initialEqualizeTimeSeries = new EqualizeTimeIndicesWithPeriod<>(roundStartAndStop, adaptNumberOfExamples);
		return builder;
	}

	/**
	 * 
	 * Resets the builder to the state in the beginning of the building process.</br>
	 * Should only be called if the builder was created by a static method of this class.
	 * 
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> reset() {
		// Works on a copy, so the initial instance is never changed by later setter calls and can
		// serve any number of resets. An instance returned earlier by build() is no longer touched
		// once this has run.
		equalizeTimeSeries = initialEqualizeTimeSeries.copy();
		return this;
	}

	/**
	 * Sets the {@link ReplaceMissingValues} instance of the equalize time series.
	 * 
	 * @param replaceMissingValues
	 * 		The {@link ReplaceMissingValues} instance that will be used to interpolate missing values.
	 * 
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> setReplaceMissingValues(
																																		ReplaceMissingValues replaceMissingValues) {
		// Rejected before the series is touched.
		if (replaceMissingValues == null) {
			throw new ArgumentIsNullException("ReplaceMissingValues instance");
		}
		equalizeTimeSeries.setReplaceMissingValues(replaceMissingValues);
		return this;
	}

	/**
	 * Sets the equalize method to {@link AbstractEqualizeTimeSeries.EqualizeMethod#DISTRIBUTE_SAME_RANGE}.
	 * 
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> distributeSameRange() {
		// Only the method changes. Number, start, stop and step settings from earlier calls stay
		// as they are.
		equalizeTimeSeries.setEqualizeMethod(AbstractEqualizeTimeSeries.EqualizeMethod.DISTRIBUTE_SAME_RANGE);
		return this;
	}

	/**
	 * Sets the equalize method to {@link AbstractEqualizeTimeSeries.EqualizeMethod#FIXED_NUMBER_AND_RANGE}.
	 * 
	 * @param numberOfExamples
	 * 		The number of examples to generate.
	 * 		If the provided value is <code>null</code>,
	 * 		the number of examples of the original series will be used.</br>
	 * @param startValue
	 * 		The start value.
	 * 		If the provided value is <code>null</code>,
	 * 		the start value of the original series will be used.</br>
	 * @param stopValue
	 * 		The stop value.
	 * 		If the provided value is <code>null</code>,
	 * 		the stop value of the original series will be used.</br>
	 *
	 *
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> fixedNumberAndRange(Integer numberOfExamples, J startValue,
																																				J stopValue) {
		// Runs before any state changes, so an invalid range throws with the builder unchanged. It
		// compares only when both values are given; a null side is later taken from the original
		// series and is not checked here.
		equalizeTimeSeries.checkStartAndStop(startValue, stopValue);
		equalizeTimeSeries.setEqualizeMethod(AbstractEqualizeTimeSeries.EqualizeMethod.FIXED_NUMBER_AND_RANGE);
		setNumberOfExamples(numberOfExamples);
		setStartValue(startValue);
		setStopValue(stopValue);
		return this;
	}

	/**
	 * Same as {@link #fixedNumberAndRange(Integer, Serializable, Serializable)} but with
	 * <code>stopValue</code> set to <code>null</code>.
	 *
	 * @param numberOfExamples
	 * 		The number of examples to generate.
	 * 		If the provided value is <code>null</code>,
	 * 		the number of examples of the original series will be used.
	 * @param startValue
	 * 		The start value.
	 * 		If the provided value is <code>null</code>,
	 * 		the start value of the original series will be used.
	 *
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> fixedNumberAndStart(Integer numberOfExamples, J startValue) {
		// With a null stop, the stop value comes from the original series and the range check in
		// fixedNumberAndRange compares nothing.
		return fixedNumberAndRange(numberOfExamples, startValue, null);
	}

	/**
	 * Same as {@link #fixedNumberAndRange(Integer, Serializable, Serializable)} but with
	 * <code>startValue</code> set to <code>null</code>.
	 *
	 * @param numberOfExamples
	 * 		The number of examples to generate.
	 * 		If the provided value is <code>null</code>,
	 * 		the number of examples of the original series will be used.
	 * @param stopValue
	 * 		The stop value.
	 * 		If the provided value is <code>null</code>,
	 * 		the stop value of the original series will be used.
	 *
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> fixedNumberAndStop(Integer numberOfExamples, J stopValue) {
		// With a null start, the start value comes from the original series and the range check
		// compares nothing.
		return fixedNumberAndRange(numberOfExamples, null, stopValue);
	}


	/**
	 * Sets the equalize method to {@link AbstractEqualizeTimeSeries.EqualizeMethod#FIXED_NUMBER_START_AND_STEP_SIZE}.
	 *
	 * @param numberOfExamples
	 * 		The number of examples to generate.
	 * 		If the provided value is <code>null</code>,
	 * 		the number of examples of the original series will be used.
	 * @param startValue
	 * 		The start value.
	 * 		If the provided value is <code>null</code>,
	 * 		the start value of the original series will be used.
	 * @param stepSize
	 * 		The step size.
	 *
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> fixedNumberStartStepSize(Integer numberOfExamples, J startValue,
																																								S stepSize) {
		// There is no range check here. A null step size throws in setStepSize only after the
		// method, the number and the start have already been changed.
		equalizeTimeSeries.setEqualizeMethod(AbstractEqualizeTimeSeries.EqualizeMethod.FIXED_NUMBER_START_AND_STEP_SIZE);
		setNumberOfExamples(numberOfExamples);
		setStartValue(startValue);
		setStepSize(stepSize);
		return this;
	}

	/**
	 * Same as {@link #fixedNumberStartStepSize(Integer, Serializable, Serializable)} but with
	 * <code>startValue</code> set to <code>null</code>.
	 *
	 * @param numberOfExamples
	 * 		The number of examples to generate.
	 * 		If the provided value is <code>null</code>,
	 * 		the number of examples of the original series will be used.
	 * @param stepSize
	 * 		The step size.
	 *
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> fixedNumberStepSize(Integer numberOfExamples, S stepSize) {
		// With a null start, the start value comes from the original series.
		return fixedNumberStartStepSize(numberOfExamples, null, stepSize);
	}

	/**
	 * Same as {@link #fixedNumberStartStepSize(Integer, Serializable, Serializable)} but with
	 * <code>numberOfExamples</code> set to <code>null</code>.
	 *
	 * @param startValue
	 * 		The start value.
	 * 		If the provided value is <code>null</code>,
	 * 		the start value of the original series will be used.
	 * @param stepSize
	 * 		The step size.
	 *
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> fixedStartStepSize(J startValue, S stepSize) {
		// With a null number, the count of the original series is used.
		return fixedNumberStartStepSize(null, startValue, stepSize);
	}

	/**
	 * Sets the equalize method to {@link AbstractEqualizeTimeSeries.EqualizeMethod#FIXED_RANGE_AND_STEP_SIZE}.
	 *
	 * @param startValue
	 * 		The start value.
	 * 		If the provided value is <code>null</code>,
	 * 		the start value of the original series will be used.
	 * @param stopValue
	 * 		The stop value.
	 * 		If the provided value is <code>null</code>,
	 * 		the stop value of the original series will be used.
	 * @param stepSize
	 * 		The step size.
	 *
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> fixedRangeAndStepSize(J startValue, J stopValue,
																																						S stepSize) {
		equalizeTimeSeries.checkStartAndStop(startValue, stopValue);
		equalizeTimeSeries.setEqualizeMethod(AbstractEqualizeTimeSeries.EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE);
		setStartValue(startValue);
		setStopValue(stopValue);
		// A null step size throws here, after the method, start and stop have already been set on
		// the series.
		setStepSize(stepSize);
		return this;
	}

	/**
	 * Same as {@link #fixedRangeAndStepSize(Serializable, Serializable, Serializable)} but with
	 * <code>stopValue</code> set to <code>null</code>.
	 *
	 * @param startValue
	 * 		The start value.
	 * 		If the provided value is <code>null</code>,
	 * 		the start value of the original series will be used.
	 * @param stepSize
	 * 		The step size.
	 *
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> fixedStartAndStepSize(J startValue, S stepSize) {
		// With a null stop, the stop value comes from the original series and the range check
		// compares nothing.
		return fixedRangeAndStepSize(startValue, null, stepSize);
	}

	/**
	 * Same as {@link #fixedRangeAndStepSize(Serializable, Serializable, Serializable)} but with
	 * <code>startValue</code> set to <code>null</code>.
	 *
	 * @param stopValue
	 * 		The stop value.
	 * 		If the provided value is <code>null</code>,
	 * 		the stop value of the original series will be used.
	 * @param stepSize
	 * 		The step size.
	 *
	 * @return
	 * 		Current builder object, i.e this.
	 */
	public EqualizeTimeSeriesBuilder<I, J, V, S> fixedStopAndStepSize(J stopValue, S stepSize) {
		// With a null start, the start value comes from the original series and the range check
		// compares nothing.
		return fixedRangeAndStepSize(null, stopValue, stepSize);
	}

	/**
	 * Returns the constructed {@link AbstractEqualizeTimeSeries} instance.
	 *
	 * @return
	 * 		The built instance of {@link AbstractEqualizeTimeSeries}.
	 * 
	 */
	public AbstractEqualizeTimeSeries<I, J, V, S> build() {
		// Returns the instance being configured, not a copy. Setter calls made after build() and
		// before reset() still change the returned object.
		return equalizeTimeSeries;
	}

	/**
	 * Sets the number of examples of the equalize time series to the given value and
	 * disables using the number of examples of the original series.</br>
	 * If <code>null</code> is given, the number of examples of the original series is used.</br>
	 * 
	 * @param numberOfExamples
	 * 		The new number of examples, or <code>null</code>.
	 */
	private void setNumberOfExamples(Integer numberOfExamples) {
		// Null switches to the count of the original series. A count stored by an earlier call is
		// not cleared; only the flag changes.
		if (numberOfExamples == null) {
			equalizeTimeSeries.setNumberOfExamplesFromOriginal(true);
		} else {
			equalizeTimeSeries.setNumberOfExamples(numberOfExamples);
			equalizeTimeSeries.setNumberOfExamplesFromOriginal(false);
		}
	}

	/**
	 * Sets the start value of the equalize time series to the given value and
	 * disables using the start value of the original series.</br>
	 * If <code>null</code> is given, the start value of the original series is used.</br>
	 * 
	 * @param startValue
	 * 		The new start value, or <code>null</code>.
	 */
	private void setStartValue(J startValue) {
		// Follows the same pattern as the number of examples: null means the start value is taken
		// from the original series.
		if (startValue == null) {
			equalizeTimeSeries.setStartValueFromOriginal(true);
		} else {
			equalizeTimeSeries.setStartValue(startValue);
			equalizeTimeSeries.setStartValueFromOriginal(false);
		}
	}

	/**
	 * Sets the stop value of the equalize time series to the given value and
	 * disables using the stop value of the original series.</br>
	 * If <code>null</code> is given, the stop value of the original series is used.</br>
	 * 
	 * @param stopValue
	 * 		The new stop value, or <code>null</code>.
	 */
	private void setStopValue(J stopValue) {
		// Null means the stop value is taken from the original series.
		if (stopValue == null) {
			equalizeTimeSeries.setStopValueFromOriginal(true);
		} else {
			equalizeTimeSeries.setStopValue(stopValue);
			equalizeTimeSeries.setStopValueFromOriginal(false);
		}
	}

	/**
	 * Sets the step size of the equalize time series to the provided value.</br>
	 *
	 * @param stepSize
	 * 		The step size; must not be <code>null</code>.
	 */
	private void setStepSize(S stepSize) {
		// Unlike the number, start and stop values, the step size has no fallback to the original
		// series, so null is refused.
		if (stepSize == null) {
			throw new ArgumentIsNullException("step size");
		}
		equalizeTimeSeries.setStepSize(stepSize);
	}
}
