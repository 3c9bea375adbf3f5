/*
 * Stand-in for the absent host program: the operator that turns a date attribute into the number
 * of time units since a larger unit or the epoch. The relative-to choice of each unit is its own
 * parameter (PARAMETERS_RELATIVE_TO, in the order of TIME_UNITS).
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.operator.OperatorDescription;

public class Date2Numerical extends AbstractDateDataProcessing {

	public static final String[] PARAMETERS_RELATIVE_TO = { "millisecond_relative_to", "second_relative_to", "minute_relative_to",
			"hour_relative_to", "day_relative_to", "week_relative_to", "month_relative_to", "quarter_relative_to",
			"half_year_relative_to", "year_relative_to" };

	public Date2Numerical(OperatorDescription description) {
		super(description);
	}
}
