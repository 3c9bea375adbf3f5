package com.solrevex.extension.timeseries.operator.windowing.windowconfiguration;

import com.solrevex.belt.table.Table;
import com.solrevex.extension.timeseries.operator.helper.WindowingHelper;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MDInteger;
import com.solrevex.operator.ports.metadata.MDNumber;
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.parameter.conditions.BooleanParameterCondition;
import com.solrevex.parameter.conditions.EqualStringCondition;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.window.Window;
import com.solrevex.timeseriesanalysis.window.factory.WindowFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds methods for window creation on example sets and meta data.
 *
 */
public class ExampleBasedSlidingWindowConfiguration extends AbstractSlidingWindowConfiguration<Integer, Integer> {

	/**
	 * Creates a new instance of {@link ExampleBasedSlidingWindowConfiguration}.
	 *
	 * @param operator
	 *            the operator that uses this configuration
	 * @param renameWindowingParameters
	 *            if {@code true}, the window sizes are called "training_window_size",
	 *            "test_window_size" and "test_window_offset", else "window_size", "horizon_size",
	 *            and "horizon_offset"
	 */
	public ExampleBasedSlidingWindowConfiguration(final Operator operator,
			final boolean renameWindowingParameters) {
		super(operator, renameWindowingParameters);
	}

	@Override
	public void checkTable(final Table table) throws UserError {
		// Check if at least one window will be created
		int numberOfTrainingWindows = getNumberOfTrainingWindows(table);
		if (numberOfTrainingWindows <= 0) {
			// The sum reported here is the minimum number of examples that one window needs. It is
			// compared against the size after custom start or end is applied.
			int parameterSum = windowSize + horizonWidth + horizonOffset;
			throw new UserError(operator, "time_series_extension.parameter.timeseries_length_larger_than_parameter",
					"Sum of window size, horizon size and horizon offset",
					"larger", parameterSum, getCurrentSize(table.height()));
		}
	}

	@Override
	public void checkMetaData(final ExampleSetMetaData emd, final Port<?, ?> port) {
		// Check if exact number is known to be able to detect whether the mistake is known to occur
		MDInteger numberOfExamples = emd.getNumberOfExamples();
		// Only an exact count or an upper bound can prove that no window fits, because fewer
		// examples never yield more windows. AT_LEAST and unknown counts are not checked here.
		if (numberOfExamples.getRelation() == MDNumber.Relation.EQUAL
				|| numberOfExamples.getRelation() == MDNumber.Relation.AT_MOST) {

			// Check if at least one window will be created
			int numberOfTrainingWindows = getNumberOfTrainingWindows(emd);
			if (numberOfTrainingWindows <= 0) {
				port.addError(new SimpleMetaDataError(ProcessSetupError.Severity.ERROR, port,
						"time_series_extension.parameters.windowing.number_of_parameters_too_large",
						windowSize, horizonWidth, horizonOffset,
						getCurrentSize((int) numberOfExamples.getNumber())));
			}
		}
	}

	@Override
	public List<? extends Window<?>> createWindows(final ISeries<?, ?> series) {
		return WindowFactory.slidingWindow.fromSeries(series, windowSize, stepSize, horizonWidth, horizonOffset,
				windowDefinition, startEndPoint);
	}

	@Override
	public Window createFinalWindow(final ISeries<?, ?> inputISeries) {
		// Horizon width and offset are 0 and the windows are anchored at the end, so the last
		// window ends on the last example. An empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		List<? extends Window> windows = WindowFactory.slidingWindow.fromSeries(inputISeries, windowSize, stepSize, 0, 0,
				WindowFactory.WindowStartEndPointDefinition.FROM_END, null);
		return windows.get(windows.size() - 1);
	}

	@Override
	public int getNumberOfTrainingWindows(final Table table) {
		// The table height is first reduced by the custom start or end, so the count matches what
		// createWindows will window.
		return getNumberOfTrainingWindows(getCurrentSize(table.height()));
	}

	@Override
	public int getNumberOfTrainingWindows(final ISeries<?, ?> inputISeries) {
		return getNumberOfTrainingWindows(getCurrentSize(inputISeries.getLength()));
	}

	@Override
	public int getNumberOfTrainingWindows(final ExampleSetMetaData emd) {
		if (emd == null) {
			return -1;
		}

		// Check if exact number is known
		MDInteger numberOfExamples = emd.getNumberOfExamples();
		// -1 means the window count cannot be known from this meta data, either because it is null
		// or because it gives no upper bound.
		if (numberOfExamples.getRelation() == MDNumber.Relation.EQUAL
				|| numberOfExamples.getRelation() == MDNumber.Relation.AT_MOST) {

			// Calculate the number of windows that have the settings
			return getNumberOfTrainingWindows(getCurrentSize((int) numberOfExamples.getNumber()));
		}

		return -1;
	}

	/**
	 * Gets the number of examples that are not ignored.
	 *
	 * @param lengthOfSeries the size of the series
	 * @return the number of examples that will be windowed
	 */
	private int getCurrentSize(final int lengthOfSeries) {
		int currentSize = lengthOfSeries;
		// With a custom start, the examples before the start point are skipped. Example: length
		// 200 and start 5 leaves 195.
		if (windowDefinition == WindowFactory.WindowStartEndPointDefinition.CUSTOM_START) {
			currentSize -= startEndPoint;
		} else if (windowDefinition == WindowFactory.WindowStartEndPointDefinition.CUSTOM_END) {
			// With a custom end, only the examples up to the end point count, whatever the series
			// length is.
			currentSize = startEndPoint;
		}
		return currentSize;
	}

	/**
	 * Gets the maximum number of windows that could be created when they are created as in the
	 * {@link Window} class.
	 *
	 * @param size
	 *            the number of examples that will be windowed
	 * @return the number of training windows
	 */
	private int getNumberOfTrainingWindows(final int size) {
		// Counts windows by sliding start positions through the examples that are not ignored.
		// Example: size 100, window 20, horizon 1, offset 0, step 5 gives (100 - 21) / 5 + 1 = 16.
		// Floor division rounds toward negative infinity, and a step size of 0 throws ArithmeticException.
		return Math.floorDiv(size - windowSize - horizonWidth - horizonOffset, stepSize) + 1;
	}

	@Override
	public int getExpectedNumberOfTrainingExamples(final ExampleSetMetaData emd) throws UndefinedParameterError {
		// Example-based windows always hold exactly window_size examples, so the meta data is not
		// consulted.
		return operator.getParameterAsInt(PARAMETER_WINDOW_SIZE);
	}

	@Override
	public int getExpectedNumberOfHorizonExamples(final ExampleSetMetaData emd) throws UndefinedParameterError {
		return operator.getParameterAsInt(PARAMETER_HORIZON_SIZE);
	}

	@Override
	protected String getWindowSizeParameter(final boolean renameWindowingParameters) {
		return renameWindowingParameters ? "training_window_size" : "window_size";
	}

	@Override
	protected String getHorizonSizeParameter(final boolean renameWindowingParameters) {
		return renameWindowingParameters ? "test_window_size" : "horizon_size";
	}

	@Override
	protected String getHorizonOffsetParameter(final boolean renameWindowingParameters) {
		return renameWindowingParameters ? "test_window_offset" : "horizon_offset";
	}

	@Override
	protected String getStepSizeParameter(final boolean renameWindowingParameters) {
		return "step_size";
	}

	@Override
	protected String getCustomStartPointParameter(final boolean renameWindowingParameters) {
		return "custom_start_point";
	}

	@Override
	protected String getCustomEndPointParameter(final boolean renameWindowingParameters) {
		return "custom_end_point";
	}

	@Override
	protected Integer getStepSizeFromValues(final boolean createLabels,
			final Integer windowSize, final Integer horizonWidth, final Integer horizonOffset) {
		// The step covers window, horizon and offset together, so consecutive windows do not
		// overlap. createLabels does not change the result. Example: 20 + 1 + 0 gives a step of 20
		// + 1 + 0 = 21.
		return windowSize + horizonWidth + horizonOffset;
	}

	@Override
	protected Integer getZeroValue() {
		return 0;
	}

	@Override
	protected Integer getParameterValue(final String key) throws UndefinedParameterError {
		return operator.getParameterAsInt(key);
	}

	@Override
	protected Integer getStartEndPointParameterValue(final String key) throws UndefinedParameterError {
		return operator.getParameterAsInt(key);
	}

	@Override
	protected int getHorizonOffsetInt() {
		return horizonOffset;
	}

	@Override
	protected int getMaximumNumberOfColumns(final ISeries<?, ?> inputSeries, final boolean isHorizon) {
		// One column per example, so the width equals the window or horizon size.
		return isHorizon ? horizonWidth : windowSize;
	}

	@Override
	protected ParameterType createUnitParameterType(final String key, final String descr) {
		// Sizes must be at least 1. Only the horizon offset may be 0, and it is an expert setting.
		int minValue = 1;
		int defaultValue = 1;
		boolean expert = false;
		if (key.equals(PARAMETER_WINDOW_SIZE)) {
			defaultValue = 20;
		} else if (key.equals(PARAMETER_HORIZON_OFFSET)) {
			minValue = 0;
			defaultValue = 0;
			expert = true;
		}
		return new ParameterTypeInt(key, descr, minValue, Integer.MAX_VALUE, defaultValue, expert);
	}

	@Override
	protected Collection<ParameterType> createStartEndPointParameterTypes(final String customStartKey,
			final String customEndKey, final BooleanParameterCondition expertSettingsCond, final String unitMethodKey,
			final WindowingHelper.UnitMethod unitMethod, final String windowDefinitionKey) {
		List<ParameterType> types = new ArrayList<>();
		ParameterType type;

		// Shown only when all three conditions hold: the matching unit method, a CUSTOM_START
		// definition and enabled expert settings.
		type = new ParameterTypeInt(customStartKey,
				"The custom start of the windows.",
				0, Integer.MAX_VALUE, 5, true);
		type.registerDependencyCondition(new EqualStringCondition(operator, unitMethodKey, false, unitMethod.toString()));
		type.registerDependencyCondition(new EqualStringCondition(operator, windowDefinitionKey, false,
				WindowFactory.WindowStartEndPointDefinition.CUSTOM_START.toString()));
		type.registerDependencyCondition(expertSettingsCond);
		types.add(type);

		type = new ParameterTypeInt(customEndKey,
				"The custom end of the windows.", 0, Integer.MAX_VALUE, 100, true);
		type.registerDependencyCondition(new EqualStringCondition(operator, unitMethodKey, false, unitMethod.toString()));
		type.registerDependencyCondition(new EqualStringCondition(operator, windowDefinitionKey, false,
				WindowFactory.WindowStartEndPointDefinition.CUSTOM_END.toString()));
		type.registerDependencyCondition(expertSettingsCond);
		types.add(type);

		return types;
	}

	@Override
	protected String getSumOfWindowParamString() {
		return String.valueOf(windowSize + horizonWidth + horizonOffset);
	}
}
