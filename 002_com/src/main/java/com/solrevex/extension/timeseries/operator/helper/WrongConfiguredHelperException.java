package com.solrevex.extension.timeseries.operator.helper;

/**
 * Thrown by {@link TimeSeriesHelperBuilder#build()} when the helper is configured incompletely or
 * inconsistently by the operator that builds it.
 */
public class WrongConfiguredHelperException extends Exception {

	private static final long serialVersionUID = 1L;

	public WrongConfiguredHelperException(String message) {
		super(message);
	}
}
