package com.solrevex.timeseriesanalysis.basetransformation.equalize;

import com.solrevex.timeseriesanalysis.basetransformation.SeriesBaseTransformation;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.methods.transformation.ReplaceMissingValues;
import com.solrevex.timeseriesanalysis.methods.transformation.ReplaceMissingValuesBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import shadow.apache.commons.math3.util.Pair;

/**
 * Equalizes a {@link ISeries} so all intervals between indices have the same length.
 *
 * <p>
 * There are different methods available for creating the equalized {@link ISeries}. Depending on
 * the selected {@link EqualizeMethod} some parameters can be set. The values at the new indices are
 * imputed with the configured {@link ReplaceMissingValues}.
 * </p>
 *
 * @see ReplaceMissingValuesBuilder
 */
public abstract class AbstractEqualizeTimeSeries<I extends Serializable, J extends Serializable, V extends Serializable, S extends Serializable>
		implements
			SeriesBaseTransformation<ISeries<I, V>, ISeries<J, V>> {

	/**
	 * Methods of how to equalize a {@link ISeries} so all intervals between indices have the same
	 * length.
	 */
	public static enum EqualizeMethod {
		/**
		 * Each constant carries a display text. getMethod looks constants up by this text, not by
		 * the enum name, so changing a text changes which inputs are accepted.
		 */
		DISTRIBUTE_SAME_RANGE("same range and number of examples as orginal data"), FIXED_NUMBER_START_AND_STEP_SIZE(
				"number of examples, start value and step size"), FIXED_NUMBER_AND_RANGE(
						"number of examples and range(start,stop)"), FIXED_RANGE_AND_STEP_SIZE(
								"range(start,stop) and step size");

		private String text;

		private EqualizeMethod(String text) {
			this.text = text;
		}

		/**
		 * Returning the text lets getMethod(method.toString()) map back to the same constant.
		 */
		@Override
		public String toString() {
			return text;
		}

		/**
		 * Returns the {@link EqualizeMethod} that matches text. If no {@link EqualizeMethod} is
		 * found that matches text an {@link IllegalArgumentException} is thrown.
		 * 
		 * @param text
		 *            text of {@link EqualizeMethod} to return
		 * @return {@link EqualizeMethod} equal to text
		 */
		public static EqualizeMethod getMethod(String text) {
			// The match is exact and case sensitive. A null text matches nothing and ends in the
			// IllegalArgumentException below, whose list shows the accepted texts.
			for (EqualizeMethod method : EqualizeMethod.values())
				if (method.text.equals(text))
					return method;

			throw new IllegalArgumentException(
					"Provided text (" + text + ") does not match with a EqualizeMethod. Allowed texts are: "
							+ Arrays.toString(EqualizeMethod.values()));
		}
	}

	/**
	 * Method to create the equalized {@link ISeries}. See {@link EqualizeMethod} for details.
	 * Default is {@link EqualizeMethod#DISTRIBUTE_SAME_RANGE}.
	 */
	protected EqualizeMethod equalizeMethod = EqualizeMethod.DISTRIBUTE_SAME_RANGE;

	/**
	 * Imputes the missing values; the replacements are ensured to be finite.
	 */
	protected ReplaceMissingValues replaceMissingValues = new ReplaceMissingValuesBuilder().ensureFiniteValues().build();

	/**
	 * Define the length of the new {@link ISeries} based on the number of examples of the original
	 * {@link ISeries}, if true the value of {@link #numberOfExamples} is ignored. Default is false.
	 */
	protected boolean numberOfExamplesFromOriginal = false;

	/**
	 * Define the start value based on the first value of the original {@link ISeries}, if true the
	 * value of {@link #startValue} is ignored. Default is false.
	 */
	protected boolean startValueFromOriginal = false;

	/**
	 * Define the stop value based on the last value of the original {@link ISeries}, if true the
	 * value of {@link #stopValue} is ignored. Default is false.
	 */
	protected boolean stopValueFromOriginal = false;

	/**
	 * Hold information about the number of examples of the equalized {@link ISeries}. If
	 * {@link #numberOfExamplesFromOriginal} is true this value is ignored. Default null.
	 */
	protected Integer numberOfExamples = null;

	/**
	 * Defines the first index of the new {@link ISeries}. If {@link #startValueFromOriginal} is true
	 * this value is ignored. Default null.
	 */
	protected J startValue = null;

	/**
	 * Defines the last index of the new {@link ISeries}. If {@link #stopValueFromOriginal} is true
	 * this value is ignored. Default null.
	 */
	protected J stopValue = null;

	/**
	 * Defines the step size of the new {@link ISeries}. Default null.
	 */
	protected S stepSize = null;

	/** The new time index dimension. The value is {@code null} until it is calculated. */
	protected IndexDimension<J> newIndexDimension = null;

	/**
	 * These hold the effective settings of the latest computation. The initializers only copy the
	 * defaults, and addStepSizeIndices overwrites every one of them at the start of each run. The
	 * subclass hooks read and may adjust them during that run.
	 */
	protected boolean currentNumberOfExamplesFromOriginal = numberOfExamplesFromOriginal;
	protected boolean currentStartValueFromOriginal = startValueFromOriginal;
	protected boolean currentStopValueFromOriginal = stopValueFromOriginal;
	protected Integer currentNumberOfExamples = numberOfExamples;
	protected J currentStartValue = startValue;
	protected J currentStopValue = stopValue;
	protected S currentStepSize = stepSize;

	/** The descriptor for the input argument stepSize. */
	public static final String STEP_SIZE_DESCRIPTOR = "step size";

	/**
	 * Constructor for an {@link AbstractEqualizeTimeSeries}.
	 */
	protected AbstractEqualizeTimeSeries() {
	}

	/**
	 * Missing values are imputed on the union of old and new indices, so the replacer sees the
	 * original values next to each generated index. Afterwards only the positions of the new index
	 * dimension are kept. Each call also overwrites the current* fields and newIndexDimension of
	 * this instance.
	 */
	@Override
	public ISeries<J, V> compute(ISeries<I, V> series) {
		if (series == null)
			throw new ArgumentIsNullException("series");
		IndexDimension<I> indexDimension = series.getIndexDimension();
		SeriesBuilder<ISeries<J, V>> builder = SeriesBuilders.builder();
		// Must run before newIndexDimension is used below, because creating the map is what sets
		// it.
		TreeMap<I, Pair<Boolean, Boolean>> indicesMap = createIndicesMap(indexDimension);
		// Index dimension over the union of old and new indices in ascending key order. It is used
		// only for imputation; the output uses newIndexDimension.
		IndexDimension<I> tempIndexDimension = indexDimension.copyWithNewValues(new ArrayList<I>(indicesMap.keySet()));
		builder.indexDimension(newIndexDimension);
		for (SeriesValues<V> seriesValues : series.getSeriesValuesList()) {
			// One entry per map key: the old value, or null at indices that are only generated.
			List<V> tempValues = getTempValues(indicesMap, seriesValues);
			List<V> tempReplacedValues = replaceMissingValues.computeReplacements(tempIndexDimension,
					tempValues, seriesValues.getValuesType(), seriesValues.getName());
			// Keeps only the values at generated indices, so every column has the length of
			// newIndexDimension.
			builder.addValues(getReplacedValues(indicesMap, tempReplacedValues),
					seriesValues.getValuesType(), seriesValues.getName());
		}
		return builder.build();
	}

	/** Creates a map based on the indices of the old and created {@link IndexDimension}. */
	protected TreeMap<I, Pair<Boolean, Boolean>> createIndicesMap(IndexDimension<I> indexDimension) {
		// The value pair means: first, the index carries a value in the input series; second, the
		// index belongs to the new index dimension. Example: old 0, 1, 3 and new 0, 1.5, 3 give
		// 0→(true,true), 1→(true,false), 1.5→(false,true), 3→(true,true).
		TreeMap<I, Pair<Boolean, Boolean>> map = new TreeMap<>();
		// creating the new index values and add them into map
		map.putAll(addStepSizeIndices(indexDimension, map));
		// add all indices from the old index dimension into the map
		for (I indexValue : indexDimension.getIndexValues()) {
			// The generated indices are inserted first, so this lookup is true exactly when an old
			// index coincides with a generated one. That index then keeps both flags set.
			// Inserting the old indices first would lose this information.
			boolean isInOldDimension = map.containsKey(indexValue);
			map.put(indexValue, new Pair<>(true, isInOldDimension));
		}
		return map;
	}

	/**
	 * Creates the new {@link IndexDimension} and adds its index values to the map. Depending on the
	 * selected {@link EqualizeMethod} the new time points are calculated.
	 */
	protected TreeMap<I, Pair<Boolean, Boolean>> addStepSizeIndices(IndexDimension<I> indexDimension,
			TreeMap<I, Pair<Boolean, Boolean>> map) {
		// take over the configured settings for this computation
		currentNumberOfExamplesFromOriginal = numberOfExamplesFromOriginal;
		currentStartValueFromOriginal = startValueFromOriginal;
		currentStopValueFromOriginal = stopValueFromOriginal;

		currentNumberOfExamples = numberOfExamples;
		currentStartValue = startValue;
		currentStopValue = stopValue;
		currentStepSize = stepSize;

		// distributing in the same range takes number of examples, start and stop from the original
		if (equalizeMethod == EqualizeMethod.DISTRIBUTE_SAME_RANGE) {
			// This method ignores the configured flags and values. The result has as many indices
			// as the input, spread evenly from its first to its last index.
			currentNumberOfExamplesFromOriginal = true;
			currentStartValueFromOriginal = true;
			currentStopValueFromOriginal = true;
		}

		// The two range methods derive the step size from start, stop and count.
		// FIXED_NUMBER_START_AND_STEP_SIZE never uses a stop value. FIXED_RANGE_AND_STEP_SIZE
		// derives the count from the range and the step.
		switch (equalizeMethod) {
			case DISTRIBUTE_SAME_RANGE :
			case FIXED_NUMBER_AND_RANGE :
				if (currentNumberOfExamplesFromOriginal)
					currentNumberOfExamples = indexDimension.getLength();
				if (currentStartValueFromOriginal)
					currentStartValue = convertItoJ(indexDimension.getIndexValue(0));
				// Start and stop come from the first and last input index. If these are not in
				// ascending order, checkStartAndStop rejects them.
				if (currentStopValueFromOriginal)
					currentStopValue = convertItoJ(indexDimension.getIndexValue(indexDimension.getLength() - 1));
				// The hooks run after the values from the original are filled in and before
				// validation, so they may still change the current* fields.
				if (equalizeMethod == EqualizeMethod.DISTRIBUTE_SAME_RANGE)
					additionalDistributeSameRangeSettings();

				if (equalizeMethod == EqualizeMethod.FIXED_NUMBER_AND_RANGE)
					additionalFixedNumberAndRangeSettings();
				// A stop that is not after the start is rejected before the division, so the
				// derived step is positive. Example with real indices: start 0, stop 10 and 5
				// examples give step 2.5 and indices 0, 2.5, 5, 7.5, 10.
				checkStartAndStop(currentStartValue, currentStopValue);
				currentStepSize = computeStepSize(currentStartValue, currentStopValue, currentNumberOfExamples);
				break;
			case FIXED_NUMBER_START_AND_STEP_SIZE :
				if (currentNumberOfExamplesFromOriginal)
					currentNumberOfExamples = indexDimension.getLength();
				if (currentStartValueFromOriginal)
					currentStartValue = convertItoJ(indexDimension.getIndexValue(0));
				additionalFixedNumberAndStepSizeSettings();
				checkStepSize(currentStepSize);
				break;
			case FIXED_RANGE_AND_STEP_SIZE :
				if (currentStartValueFromOriginal)
					currentStartValue = convertItoJ(indexDimension.getIndexValue(0));
				if (currentStopValueFromOriginal)
					currentStopValue = convertItoJ(indexDimension.getIndexValue(indexDimension.getLength() - 1));
				checkStartAndStop(currentStartValue, currentStopValue);
				additionalFixedRangeAndStepSizeSettings();
				checkStepSize(currentStepSize);
				// The count is rounded up, so the last generated index can lie past the stop value
				// by less than one step.
				currentNumberOfExamples = calculateNumberOfExamples(currentStartValue, currentStopValue, currentStepSize);
				break;
			default :
				break;
		}
		addGeneralSettings();
		// These checks apply to every branch after the hooks have run. For
		// FIXED_NUMBER_START_AND_STEP_SIZE they are the only checks of the count and the start.
		// For the range methods they re-check the derived step, which can come out zero or
		// non-finite.
		checkNumberOfExamples(currentNumberOfExamples, "current number of examples");
		checkJValue(currentStartValue);
		checkStepSize(currentStepSize);
		newIndexDimension = createNewIndexDimension(currentNumberOfExamples, currentStartValue, currentStepSize,
				indexDimension.getName());
		// Generated indices are converted to the input index type so they can be compared with the
		// old indices as map keys.
		for (J indexValue : newIndexDimension.getIndexValues())
			map.put(convertJtoI(indexValue), new Pair<>(false, true));

		// Returns the same map instance that was passed in.
		return map;
	}

	/** @return Convert the type I value to J. */
	protected abstract J convertItoJ(I value);

	/** @return Convert the type J value to I. */
	protected abstract I convertJtoI(J value);

	/**
	 * Compute the step size based on the provided values. How the value is computed depends on the
	 * type.
	 * 
	 * @param startValue
	 *            The first value.
	 * @param stopValue
	 *            The last value.
	 * @param numberOfExamples
	 *            The total number of example for the index dimension.
	 * @return Returns a new step size value.
	 */
	protected abstract S computeStepSize(J startValue, J stopValue, int numberOfExamples);

	/**
	 * Check the provided value. Throws an exception if the number is not valid.
	 * 
	 * @param value
	 *            The value to check.
	 */
	protected abstract void checkJValue(J value);

	/**
	 * Check the provided start and stop value. Throws an exception if there are invalid.
	 * 
	 * @param startValue
	 *            The first value.
	 * @param stopValue
	 *            The last value.
	 */
	protected abstract void checkStartAndStop(J startValue, J stopValue);

	/**
	 * Check the provided step size value. Throws an exception if the number is not valid.
	 * 
	 * @param stepSize
	 *            The value to check.
	 */
	protected abstract void checkStepSize(S stepSize);

	/**
	 * Calculates the resulting number of samples the time series would have for these parameters.
	 * 
	 * @param startValue
	 *            the start value for the series
	 * @param stopValue
	 *            the stop value for the series
	 * @param stepSize
	 *            the step size for the series
	 * @return the number of values for the time series based on the start, stop values and the step
	 *         value.
	 */
	public abstract int calculateNumberOfExamples(J startValue, J stopValue, S stepSize);

	/** Create the new {@link IndexDimension}. */
	protected abstract IndexDimension<J> createNewIndexDimension(int numberOfExamples, J startValue, S stepSize,
			String name);

	/** Checks values which are used to distribute the old samples in the same range. */
	protected void additionalDistributeSameRangeSettings() {
	}

	/** Checks values which are used when there is a fixed number and range. */
	protected void additionalFixedNumberAndRangeSettings() {
	}

	/** Checks values which are used when there is a fixed number, start and step size. */
	protected void additionalFixedNumberAndStepSizeSettings() {
	}

	/** Checks values which are used when there is a fixed range and step size. */
	protected void additionalFixedRangeAndStepSizeSettings() {
	}

	/** Checks values which are used in every method. */
	protected void addGeneralSettings() {
	}

	/**
	 * Creates the values for all indices of the map, using {@code null} at indices which are not in
	 * the old {@link SeriesValues}.
	 */
	protected List<V> getTempValues(TreeMap<I, Pair<Boolean, Boolean>> indicesMap, SeriesValues<V> seriesValues) {
		// The i-th old value goes to the i-th key whose first flag is set, in ascending key order.
		// This relies on the input index values being ascending and distinct. The result has one
		// entry per map key.
		List<V> values = new ArrayList<>();
		int i = 0;
		for (Pair<Boolean, Boolean> indicators : indicesMap.values()) {
			if (indicators.getFirst())
				values.add(seriesValues.getValue(i++));
			else
				values.add(null);
		}
		return values;
	}

	/** Only adds the values which are also in the new index dimension. */
	protected List<V> getReplacedValues(TreeMap<I, Pair<Boolean, Boolean>> indicesMap, List<V> tempReplacedValues) {
		// The position i advances for every key, so it stays aligned with tempReplacedValues,
		// which holds one entry per map key. Only entries whose second flag is set are copied.
		List<V> values = new ArrayList<>();
		int i = 0;
		for (Pair<Boolean, Boolean> indicators : indicesMap.values()) {
			if (indicators.getSecond())
				values.add(tempReplacedValues.get(i));
			i++;
		}
		return values;
	}

	/**
	 * Set the method which is used to compute the createdseries.
	 *
	 * @param equalizeMethod
	 *            method which is used to compute the series
	 */
	protected void setEqualizeMethod(EqualizeMethod equalizeMethod) {
		this.equalizeMethod = equalizeMethod;
	}

	/**
	 * Set the method which is used to impute missing values. It is set to ensure finite values.
	 *
	 * @param replaceMissingValues
	 *            method for imputing missing values
	 */
	protected void setReplaceMissingValues(ReplaceMissingValues replaceMissingValues) {
		// This mutates the given instance, so every holder of it gets finite values enforced.
		// copySettings hands the same instance to the copy, so the original and the copy share it.
		replaceMissingValues.setEnsureFiniteValues(true);
		this.replaceMissingValues = replaceMissingValues;
	}

	/**
	 * If set to {@code true}, then the number of examples for the new series is based on the
	 * original {@link ISeries} rather than {@link #numberOfExamples}, in this case
	 * {@link #getNumberOfExamples()} returns null. Otherwise use the value of
	 * {@link #numberOfExamples}.
	 *
	 * @param numberOfExamplesFromOriginal
	 *            if {@code true} then the number of examples of the original series is used
	 */
	protected void setNumberOfExamplesFromOriginal(boolean numberOfExamplesFromOriginal) {
		this.numberOfExamplesFromOriginal = numberOfExamplesFromOriginal;
	}

	/**
	 * If set to {@code true}, then the start index for the new series is based on the original
	 * {@link ISeries} rather than {@link #startValue}, in this case {@link #getStartValue()} returns
	 * null. Otherwise use the value of {@link #startValue}.
	 *
	 * @param startValueFromOriginal
	 *            if {@code true} then the start value of the original series is used
	 */
	protected void setStartValueFromOriginal(boolean startValueFromOriginal) {
		this.startValueFromOriginal = startValueFromOriginal;
	}

	/**
	 * If set to {@code true}, then the stop index for the new series is based on the original
	 * {@link ISeries} rather than {@link #stopValue}, in this case {@link #getStopValue()} returns
	 * null. Otherwise use the value of {@link #stopValue}.
	 *
	 * @param stopValueFromOriginal
	 *            if {@code true} then the stop value of the original series is used
	 */
	protected void setStopValueFromOriginal(boolean stopValueFromOriginal) {
		this.stopValueFromOriginal = stopValueFromOriginal;
	}

	/**
	 * Set this to define the number of values of the new {@link ISeries}, only used when
	 * {@link #numberOfExamplesFromOriginal} is {@code false}.
	 *
	 * @param numberOfExamples
	 *            the number of values the equalized time series has
	 */
	protected void setNumberOfExamples(Integer numberOfExamples) {
		// A null clears the value. A non-null count must be at least 2.
		if (numberOfExamples != null) {
			checkNumberOfExamples(numberOfExamples, "number of examples");
		}

		this.numberOfExamples = numberOfExamples;
	}

	/**
	 * Set this to define the start index of the new {@link ISeries}, only used when
	 * {@link #startValueFromOriginal} is {@code false}. The start value have to match the type of
	 * the index dimension of the series.
	 *
	 * @param startValue
	 *            the start index of the equalized time series
	 */
	protected void setStartValue(J startValue) {
		if (startValue != null) {
			checkJValue(startValue);
		}
		this.startValue = startValue;
	}

	/**
	 * Set this to define the stop index of the new {@link ISeries}, only used when
	 * {@link #stopValueFromOriginal} is {@code false}. The stop value have to match the type of the
	 * index dimension of the series.
	 *
	 * @param stopValue
	 *            the stop index of the equalized time series
	 */
	protected void setStopValue(J stopValue) {
		if (stopValue != null) {
			checkJValue(stopValue);
		}
		this.stopValue = stopValue;
	}

	/**
	 * Set this to define the step size for the new {@link ISeries}.
	 *
	 * @param stepSize
	 *            the step size for the equalized time series
	 */
	protected void setStepSize(S stepSize) {
		if (stepSize != null) {
			checkStepSize(stepSize);
		}
		this.stepSize = stepSize;
	}

	/**
	 * Get the new index dimension which was used in the computation method.
	 *
	 * @return the new index dimension, or {@code null} if it was not calculated yet
	 */
	protected IndexDimension<J> getNewIndexDimension() {
		return newIndexDimension;
	}

	/**
	 * Get the object which is used to replace the missing series value.
	 *
	 * @return the operator for replacing missing values in series.
	 */
	protected ReplaceMissingValues getReplaceMissingValues() {
		return replaceMissingValues;
	}

	/**
	 * Return whether the {@link #numberOfExamplesFromOriginal} value is used.
	 *
	 * @return {@code true} if the number of examples is from the original time series and not from
	 *         the value {@link #numberOfExamples} {@code false} otherwise
	 */
	public boolean isNumberOfExamplesFromOriginal() {
		return numberOfExamplesFromOriginal;
	}

	/**
	 * Return whether the {@link #startValueFromOriginal} value is used.
	 *
	 * @return {@code true} if the start index is from the original time series, if {@code false} the
	 *         start value is from {@link #startValue}
	 */
	public boolean isStartValueFromOriginal() {
		return startValueFromOriginal;
	}

	/**
	 * Return whether {@link #stopValueFromOriginal} value is used.
	 *
	 * @return {@code true} if the stop index is from the original time series, if {@code false} the
	 *         stop value is from {@link #stopValue}
	 */
	public boolean isStopValueFromOriginal() {
		return stopValueFromOriginal;
	}

	/**
	 * Return which {@link #equalizeMethod} is used.
	 *
	 * @return the used method which the series replacement should be computed
	 */
	public EqualizeMethod getEqualizeMethod() {
		return equalizeMethod;
	}

	/**
	 * Return the set {@link #numberOfExamples} or {@code null} if
	 * {@link #numberOfExamplesFromOriginal} is {@code true}.
	 *
	 * @return the set number of examples, or {@code null} based on
	 *         {@link #numberOfExamplesFromOriginal}
	 */
	public Integer getNumberOfExamples() {
		// Returns null while the count comes from the original series, even if a count was set
		// earlier.
		if (numberOfExamplesFromOriginal)
			return null;
		return numberOfExamples;
	}

	/**
	 * Return the set {@link #startValue} or {@code null} if {@link #startValueFromOriginal} is
	 * {@code true}.
	 *
	 * @return the set start index value, or {@code null} based on {@link #startValueFromOriginal}
	 */
	public J getStartValue() {
		if (startValueFromOriginal)
			return null;
		return startValue;
	}

	/**
	 * Return the set value of {@link #stopValue} or {@code null} if {@link #stopValueFromOriginal}
	 * is {@code true}.
	 *
	 * @return the set last index value, or {@code null} based on {@link #stopValueFromOriginal}
	 */
	public J getStopValue() {
		if (stopValueFromOriginal)
			return null;
		return stopValue;
	}

	/**
	 * Return the set step size value of {@link #stepSize}.
	 *
	 * @return the set step size
	 */
	public S getStepSize() {
		return stepSize;
	}

	/**
	 * Copy the settings from the operator to a new one.
	 * 
	 * @return The copy.
	 */
	public abstract AbstractEqualizeTimeSeries<I, J, V, S> copy();

	/**
	 * Copy the settings from the operator to the provided one.
	 * 
	 * @return The provided copy with the settings applied.
	 */
	protected AbstractEqualizeTimeSeries<I, J, V, S> copySettings(AbstractEqualizeTimeSeries<I, J, V, S> copy) {
		// The getters return null for values marked as taken from the original, and the setters
		// accept null without checks. A value hidden behind a set flag is therefore not carried to
		// the copy. Non-null values are validated again by the copy's setters.
		copy.setEqualizeMethod(getEqualizeMethod());
		copy.setReplaceMissingValues(getReplaceMissingValues());
		copy.setNumberOfExamplesFromOriginal(isNumberOfExamplesFromOriginal());
		copy.setStartValueFromOriginal(isStartValueFromOriginal());
		copy.setStopValueFromOriginal(isStopValueFromOriginal());
		copy.setNumberOfExamples(getNumberOfExamples());
		copy.setStartValue(getStartValue());
		copy.setStopValue(getStopValue());
		copy.setStepSize(getStepSize());
		return copy;
	}

	/**
	 * Checks whether the provided numberOfExamples is {@code null} or smaller than 2. In these cases
	 * an exception is thrown.
	 * 
	 * @param numberOfExamples
	 *            The number of examples to check.
	 * @param argumentName
	 *            The name of the argument to use in possible errors.
	 */
	protected static void checkNumberOfExamples(Integer numberOfExamples, String argumentName) {
		// At least 2 examples are required because the step size divides the range by
		// numberOfExamples - 1, and 1 would divide by zero.
		if (numberOfExamples == null)
			throw new ArgumentIsNullException(argumentName);
		else if (numberOfExamples <= 1)
			throw new IllegalArgumentException(argumentName + " has to be larger than 1. Was: " + numberOfExamples);
	}
}
