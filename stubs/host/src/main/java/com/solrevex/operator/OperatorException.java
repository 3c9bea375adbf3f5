/*
 * Stand-in for the absent host program: the error an operator throws while it runs.
 */
package com.solrevex.operator;

import com.solrevex.tools.I18N;

public class OperatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public OperatorException(String message) {
		super(message);
	}

	public OperatorException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The message is the error bundle's text for the key, or the key with its arguments. */
	public OperatorException(String errorKey, Throwable cause, Object... arguments) {
		super(I18N.getErrorMessage(errorKey, arguments), cause);
	}
}
