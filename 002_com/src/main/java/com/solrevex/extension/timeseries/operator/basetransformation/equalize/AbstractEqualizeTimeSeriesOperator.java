package com.solrevex.extension.timeseries.operator.basetransformation.equalize;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.extension.timeseries.operator.basetransformation.AbstractBaseTransformationOperator;
import com.solrevex.extension.timeseries.operator.helper.TableTimeSeriesHelper;
import com.solrevex.extension.timeseries.operator.helper.WrongConfiguredHelperException;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.AttributeMetaData;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.EqualStringCondition;
import com.solrevex.timeseriesanalysis.basetransformation.SeriesBaseTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.equalize.AbstractEqualizeTimeSeries.EqualizeMethod;
import com.solrevex.timeseriesanalysis.basetransformation.equalize.EqualizeTimeSeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.tools.I18N;
import com.solrevex.tools.container.Triple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the operators that resample series onto equidistant indices with the
 * {@link EqualizeTimeSeriesBuilder}. The chosen {@link EqualizeMethod} decides which of the number
 * of examples, the start value, the stop value and the step size are set; start and stop are taken
 * from the original data or given by the user.
 *
 * @param <I>
 *            the type of the indices of the input series
 * @param <J>
 *            the type of the indices of the equalized series (and of the start and stop values)
 * @param <V>
 *            the type of the values
 */
public abstract class AbstractEqualizeTimeSeriesOperator<I extends Serializable, J extends Serializable, V extends Serializable>
		extends AbstractBaseTransformationOperator<ISeries<I, V>, ISeries<J, V>> {

	public static final String PARAMETER_EQUALIZE_METHOD = "equalize_method";
	public static final String PARAMETER_START_VALUE = "start_value";
	public static final String PARAMETER_STOP_VALUE = "stop_value";
	public static final String PARAMETER_NUMBER_OF_EXAMPLES = "number_of_examples";

	/** Whether a start or stop value is taken from the original data or given by the user. */
	public enum ParamRetrieveMethod {
		FROM_ORIGINAL_DATA("from original data"), CUSTOM("custom");

		private final String text;

		ParamRetrieveMethod(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		public static ParamRetrieveMethod getMethod(String text) {
			for (ParamRetrieveMethod method : values()) {
				if (method.text.equals(text)) {
					return method;
				}
			}
			throw new IllegalArgumentException("Provided text (" + text
					+ ") does not match with a ParamRetrieveMethod. Allowed texts are: " + Arrays.toString(values()));
		}
	}

	public AbstractEqualizeTimeSeriesOperator(OperatorDescription description) throws WrongConfiguredHelperException {
		super(description);
		getTransformer().addRule(() -> {
			MetaData md = tableTimeSeriesHelper.getTableInputPort().getMetaData();
			if (md instanceof ExampleSetMetaData) {
				try {
					transformedExampleSetOutputPort.deliverMD(createEqualizedMetaData((ExampleSetMetaData) md));
				} catch (UndefinedParameterError e) {
					transformedExampleSetOutputPort.deliverMD(new ExampleSetMetaData());
				}
			}
		});
	}

	@Override
	public SeriesBaseTransformation<ISeries<I, V>, ISeries<J, V>> createBaseTransformation(ISeries<I, V> inputSeries)
			throws UserError {
		EqualizeMethod equalizeMethod = EqualizeMethod.getMethod(getParameterAsString(PARAMETER_EQUALIZE_METHOD));
		Triple<String, Column, ColumnRole> indicesColumnInfo = tableTimeSeriesHelper.getIndicesColumnInfo();
		J startValue = getStartValue();
		J stopValue = getStopValue();
		startValue = startValue != null ? startValue : getJValueFromAttribute(indicesColumnInfo, null, true);
		stopValue = stopValue != null ? stopValue : getJValueFromAttribute(indicesColumnInfo, null, false);
		if (usesStartValue(equalizeMethod) && usesStopValue(equalizeMethod) && !checkStartStopValue(startValue, stopValue)) {
			throw new UserError(this, "time_series_extension.parameter.parameter_combination_not_allowed",
					I18N.getGUIMessage(getValueDescrKey()), I18N.getGUIMessage(getComparisonDescrKey()),
					"start: " + startValue + ", stop: " + stopValue);
		}
		return configureBuilder(createBuilder(), equalizeMethod).build();
	}

	/**
	 * Sets the method and its values on the builder; values not given by the user are taken from the
	 * original series.
	 */
	@SuppressWarnings("unchecked")
	protected <S extends Serializable> EqualizeTimeSeriesBuilder<I, J, V, S> configureBuilder(
			EqualizeTimeSeriesBuilder<I, J, V, S> builder, EqualizeMethod equalizeMethod) throws UndefinedParameterError {
		switch (equalizeMethod) {
			case FIXED_NUMBER_AND_RANGE:
				return builder.fixedNumberAndRange(getParameterAsInt(PARAMETER_NUMBER_OF_EXAMPLES), getStartValue(),
						getStopValue());
			case FIXED_NUMBER_START_AND_STEP_SIZE:
				return builder.fixedNumberStartStepSize(getParameterAsInt(PARAMETER_NUMBER_OF_EXAMPLES), getStartValue(),
						(S) getStepSize());
			case FIXED_RANGE_AND_STEP_SIZE:
				return builder.fixedRangeAndStepSize(getStartValue(), getStopValue(), (S) getStepSize());
			default:
				return builder.distributeSameRange();
		}
	}

	/** The meta data of the equalized output: the index and the selected attributes, and their expected number. */
	private ExampleSetMetaData createEqualizedMetaData(ExampleSetMetaData inputMd) throws UndefinedParameterError {
		ExampleSetMetaData metaData = new ExampleSetMetaData();
		AttributeMetaData indicesAMD = inputMd.getAttributeByName(getParameterAsString(TableTimeSeriesHelper.PARAMETER_INDICES_ATTRIBUTE));
		if (indicesAMD != null) {
			metaData.addAttribute(indicesAMD.clone());
		}
		for (AttributeMetaData amd : tableTimeSeriesHelper.getAttributeSubsetSelector()
				.getMetaDataSubset(inputMd, tableTimeSeriesHelper.isIncludeSpecialAttributes()).getAllAttributes()) {
			if (indicesAMD == null || !amd.getName().equals(indicesAMD.getName())) {
				metaData.addAttribute(amd);
			}
		}
		EqualizeMethod equalizeMethod = EqualizeMethod.getMethod(getParameterAsString(PARAMETER_EQUALIZE_METHOD));
		J startValue = getStartValue();
		J stopValue = getStopValue();
		startValue = startValue != null ? startValue : getJValueFromAttribute(null, indicesAMD, true);
		stopValue = stopValue != null ? stopValue : getJValueFromAttribute(null, indicesAMD, false);
		Integer numberOfExamples = null;
		if (equalizeMethod == EqualizeMethod.DISTRIBUTE_SAME_RANGE) {
			numberOfExamples = inputMd.getNumberOfExamples().getNumber();
		} else if (equalizeMethod != EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE) {
			numberOfExamples = getParameterAsInt(PARAMETER_NUMBER_OF_EXAMPLES);
		} else if (getStepSize() instanceof Number) {
			double range = convertValueToDouble(stopValue) - convertValueToDouble(startValue);
			numberOfExamples = Double.isNaN(range) ? null : (int) Math.ceil(range / ((Number) getStepSize()).doubleValue()) + 1;
		}
		if (numberOfExamples != null) {
			metaData.setNumberOfExamples(adaptNumberOfExamples(numberOfExamples, equalizeMethod, startValue, stopValue));
		}
		return metaData;
	}

	private static boolean usesStartValue(EqualizeMethod method) {
		return method != EqualizeMethod.DISTRIBUTE_SAME_RANGE;
	}

	private static boolean usesStopValue(EqualizeMethod method) {
		return method == EqualizeMethod.FIXED_NUMBER_AND_RANGE || method == EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE;
	}

	@Override
	protected List<ParameterType> getAdditionalParameterTypes() {
		List<ParameterType> types = new ArrayList<>();
		types.add(new ParameterTypeCategory(PARAMETER_EQUALIZE_METHOD, "The method used to create the equidistant indices.",
				Arrays.stream(EqualizeMethod.values()).map(Enum::toString).toArray(String[]::new), 0, false));
		String[] retrieveMethods = Arrays.stream(ParamRetrieveMethod.values()).map(Enum::toString).toArray(String[]::new);
		ParameterType type = new ParameterTypeInt(PARAMETER_NUMBER_OF_EXAMPLES,
				"The number of examples of the equalized time series.", 1, Integer.MAX_VALUE, 100, false);
		type.registerDependencyCondition(new EqualStringCondition(this, PARAMETER_EQUALIZE_METHOD, false,
				EqualizeMethod.FIXED_NUMBER_AND_RANGE.toString(), EqualizeMethod.FIXED_NUMBER_START_AND_STEP_SIZE.toString()));
		types.add(type);
		type = new ParameterTypeCategory(PARAMETER_START_VALUE, "Where the start value is taken from.", retrieveMethods, 0,
				false);
		type.registerDependencyCondition(new EqualStringCondition(this, PARAMETER_EQUALIZE_METHOD, false,
				EqualizeMethod.FIXED_NUMBER_AND_RANGE.toString(), EqualizeMethod.FIXED_NUMBER_START_AND_STEP_SIZE.toString(),
				EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		types.add(type);
		types.addAll(getStartValueParameters());
		type = new ParameterTypeCategory(PARAMETER_STOP_VALUE, "Where the stop value is taken from.", retrieveMethods, 0,
				false);
		type.registerDependencyCondition(new EqualStringCondition(this, PARAMETER_EQUALIZE_METHOD, false,
				EqualizeMethod.FIXED_NUMBER_AND_RANGE.toString(), EqualizeMethod.FIXED_RANGE_AND_STEP_SIZE.toString()));
		types.add(type);
		types.addAll(getStopValueParameters());
		types.addAll(getStepSizeParameters());
		types.addAll(getMoreAdditionalParameters());
		return types;
	}

	@Override
	public String getTransformedOutputPortName() {
		return "equalized example set";
	}

	@Override
	protected int getOutputScalingFactor() {
		return 1;
	}

	@Override
	protected TableTimeSeriesHelper.IndicesHandling getIndicesHandling() {
		return TableTimeSeriesHelper.IndicesHandling.MANDATORY_INDICES;
	}

	/** A new builder of the kind of indices of the operator. */
	protected abstract EqualizeTimeSeriesBuilder<I, J, V, ? extends Serializable> createBuilder()
			throws UndefinedParameterError;

	protected abstract List<ParameterType> getStartValueParameters();

	protected abstract List<ParameterType> getStopValueParameters();

	protected abstract List<ParameterType> getStepSizeParameters();

	protected abstract List<ParameterType> getMoreAdditionalParameters();

	/** The custom start value, or null if it is taken from the original data. */
	protected abstract J getStartValue() throws UndefinedParameterError;

	/** The custom stop value, or null if it is taken from the original data. */
	protected abstract J getStopValue() throws UndefinedParameterError;

	protected abstract Serializable getStepSize() throws UndefinedParameterError;

	/**
	 * The first (lower) or last index value, read from the index column if it is given, else from
	 * the range of its meta data; null if neither tells.
	 */
	protected abstract J getJValueFromAttribute(Triple<String, Column, ColumnRole> indicesColumnInfo,
			AttributeMetaData indicesAMD, boolean lower);

	/** The value as a number (NaN for null), so that ranges can be computed. */
	protected abstract double convertValueToDouble(J value);

	/** Whether the stop value lies after the start value (true if one is unknown). */
	protected abstract boolean checkStartStopValue(J startValue, J stopValue);

	/** The number of examples the equalized series will have; by default the given one. */
	protected int adaptNumberOfExamples(int numberOfExamples, EqualizeMethod equalizeMethod, J startValue, J stopValue)
			throws UndefinedParameterError {
		return numberOfExamples;
	}

	/** The i18n key of the text that describes the comparison of start and stop. */
	protected abstract String getComparisonDescrKey();

	/** The i18n key of the text that describes the start and stop values. */
	protected abstract String getValueDescrKey();
}
