package com.solrevex.extension.remote.repository.remote;

import com.solrevex.operator.OperatorException;

/**
 * The {@link SchedulingException} is thrown in case of an error while scheduling or retrieving jobs.
 */
public class SchedulingException extends OperatorException {

	private static final long serialVersionUID = 1L;

	/**
	 * Key, cause and message arguments go to OperatorException unchanged.
	 */
	public SchedulingException(String key, Throwable cause, Object... arguments) {
		super(key, cause, arguments);
	}
}
