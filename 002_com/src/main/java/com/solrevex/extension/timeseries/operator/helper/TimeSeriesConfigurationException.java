package com.solrevex.extension.timeseries.operator.helper;

import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;

/**
 * A wrong configuration of a time series operator. It is reported as a {@link UserError} when the
 * operator runs and as a {@link SimpleMetaDataError} at a port during the meta data transformation.
 */
public abstract class TimeSeriesConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	protected TimeSeriesConfigurationException() {
		super();
	}

	/** The key of the error reported when the operator runs. */
	protected abstract String getUserErrorKey();

	/** The key of the error reported in the meta data transformation. */
	protected abstract String getMetaDataErrorKey();

	public abstract UserError getUserError(Operator operator);

	public abstract SimpleMetaDataError getMetaDataError(Port<?, ?> port);
}
