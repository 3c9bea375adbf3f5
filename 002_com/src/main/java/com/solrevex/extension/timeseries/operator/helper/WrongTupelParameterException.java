/*
 * Reports a tupel parameter whose value cannot be read, either as a runtime user error or as a
 * meta data error at a port; both errors carry the parameter key and the unreadable value as their
 * two message arguments, in that order.
 */
package com.solrevex.extension.timeseries.operator.helper;

import com.solrevex.operator.Operator;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;

/**
 * A tupel parameter (for example a number and a unit) whose value cannot be read.
 */
public class WrongTupelParameterException extends TimeSeriesConfigurationException {

	private static final long serialVersionUID = 1L;

	private static final String USER_ERROR_KEY = "time_series_extension.parameter.wrong_tupel_parameter";
	private static final String META_DATA_ERROR_KEY = "time_series_extension.parameters.wrong_tupel_parameter";

	private final String parameterKey;
	private final String value;

	/**
	 * Both fields are stored as given, with no checks, and are handed on to the message arguments
	 * unchanged.
	 */
	public WrongTupelParameterException(String parameterKey, String value) {
		this.parameterKey = parameterKey;
		this.value = value;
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
	public UserError getUserError(Operator operator) {
		return new UserError(operator, USER_ERROR_KEY, parameterKey, value);
	}

	@Override
	public SimpleMetaDataError getMetaDataError(Port<?, ?> port) {
		return new SimpleMetaDataError(ProcessSetupError.Severity.ERROR, port, META_DATA_ERROR_KEY, parameterKey, value);
	}
}
