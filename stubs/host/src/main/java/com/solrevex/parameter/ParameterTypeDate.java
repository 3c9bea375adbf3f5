/*
 * Stand-in for the absent host program: a date parameter, kept in the form DATE_FORMAT.
 */
package com.solrevex.parameter;

import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParameterTypeDate extends ParameterTypeString {

	/** The form in which dates are kept, in the time zone of this machine. */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public ParameterTypeDate(String key, String description, boolean optional, boolean expert) {
		super(key, description, optional, expert);
	}

	/**
	 * The date of the operator's parameter; null if it has none.
	 *
	 * @throws UserError
	 *             if the value is not a date of the form DATE_FORMAT
	 */
	public static Date getParameterAsDate(String key, Operator operator) throws UserError {
		String value = operator.getParameterAsString(key);
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(value.trim());
		} catch (ParseException e) {
			throw new UserError(operator, e, "parameter_not_a_date", key, value);
		}
	}
}
