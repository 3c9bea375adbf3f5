package com.solrevex.extension.timeseries.operator.windowing.windowconfiguration;

import com.solrevex.extension.timeseries.operator.helper.TimeSeriesConfigurationException;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;

/**
 * Error when two windowing parameters are in different units but need to be in the same unit in
 * order to work without overlapping.
 *
 */
public class NoOverlappingNeedsSameUnitException extends TimeSeriesConfigurationException {

	/**
	 * Exceptions are Serializable, and this fixes the version ID so that it does not depend on the
	 * class layout.
	 */
	private static final long serialVersionUID = 1180825892322477761L;

	/** The parameter key of the window size */
	private final String windowSizeParameterKey;

	/** The parameter key of the horizon size */
	private final String horizonSizeParameterKey;

	/** The parameter key of the horizon offset */
	private final String horizonOffsetParameterKey;

	/** The possibilities of the first unit (length) */
	private final String firstUnitPossibilities;

	/** The possibilities of the second unit (step size) */
	private final String secondUnitPossibilities;

	/** The error key of the exception when a {@link UserError} is thrown */
	private static final String USER_ERROR_KEY = "time_series_extension.no_overlapping_needs_same_unit";
	/**
	 * The error key of the exception when a {@link SimpleMetaDataError} is thrown during meta data
	 * transformation
	 */
	private static final String META_DATA_ERROR_KEY = "time_series_extension.parameters.windowing.no_overlapping_needs_same_unit";

	/**
	 * Creates a new instance of this exception.
	 *
	 * @param firstUnitPossibilities
	 *            the possibilities of the first unit (length)
	 * @param secondUnitPossibilities
	 *            the possibilities of the second unit (step size)
	 */
	public NoOverlappingNeedsSameUnitException(final String windowSizeParameterKey,
			final String horizonSizeParameterKey,
			final String horizonOffsetParameterKey, final String firstUnitPossibilities,
			final String secondUnitPossibilities) {
		// The keys are kept so that the same failure can be reported later, either as a UserError
		// or as a meta data error for a port.
		this.windowSizeParameterKey = windowSizeParameterKey;
		this.horizonSizeParameterKey = horizonSizeParameterKey;
		this.horizonOffsetParameterKey = horizonOffsetParameterKey;
		this.firstUnitPossibilities = firstUnitPossibilities;
		this.secondUnitPossibilities = secondUnitPossibilities;
	}

	@Override
	protected String getUserErrorKey() {
		return USER_ERROR_KEY;
	}

	@Override
	protected String getMetaDataErrorKey() {
		return META_DATA_ERROR_KEY;
	}

	@Override
	public UserError getUserError(final Operator operator) {
		// Message arguments are positional. Keep this order identical to getMetaDataError so that
		// both keys receive the same values in the same slots.
		return new UserError(operator, USER_ERROR_KEY, windowSizeParameterKey,
				horizonSizeParameterKey, horizonOffsetParameterKey, firstUnitPossibilities, secondUnitPossibilities);
	}

	@Override
	public SimpleMetaDataError getMetaDataError(final Port port) {
		return new SimpleMetaDataError(ProcessSetupError.Severity.ERROR, port, META_DATA_ERROR_KEY, windowSizeParameterKey,
				horizonSizeParameterKey, horizonOffsetParameterKey, firstUnitPossibilities, secondUnitPossibilities);
	}

}
