/*
 * Stand-in for the absent host program: an operator error caused by the user's data or settings,
 * identified by a numeric code or a key, with arguments.
 */
package com.solrevex.operator;

import com.solrevex.tools.I18N;

public class UserError extends OperatorException {

	private static final long serialVersionUID = 1L;

	private final String errorKey;
	private final Object[] arguments;

	public UserError(Operator operator, int code, Object... arguments) {
		this(operator, null, Integer.toString(code), arguments);
	}

	public UserError(Operator operator, Throwable cause, int code, Object... arguments) {
		this(operator, cause, Integer.toString(code), arguments);
	}

	public UserError(Operator operator, String errorKey, Object... arguments) {
		this(operator, null, errorKey, arguments);
	}

	/** The message is the user error bundle's text for the key, or the key with its arguments. */
	public UserError(Operator operator, Throwable cause, String errorKey, Object... arguments) {
		super(I18N.getUserErrorMessage(errorKey, arguments), cause);
		this.errorKey = errorKey;
		this.arguments = arguments;
	}

	/** The numeric code of the error, or -1 for one identified by a key. */
	public int getCode() {
		try {
			return Integer.parseInt(errorKey);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getErrorIdentifier() {
		return errorKey;
	}

	public Object[] getArguments() {
		return arguments;
	}
}
