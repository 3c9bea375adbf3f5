/*
 * Stand-in for the absent host program: a parameter holding a cron expression (seconds, minutes,
 * hours, day of month, month, day of week[, year]). The stand-in does not check it.
 */
package com.solrevex.parameter;

public class ParameterTypeCronExpression extends ParameterTypeString {

	public ParameterTypeCronExpression(String key, String description) {
		super(key, description, true);
	}
}
