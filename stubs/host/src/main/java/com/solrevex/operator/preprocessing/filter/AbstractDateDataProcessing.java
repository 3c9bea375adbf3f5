/*
 * Stand-in for the absent host program: the common part of operators that read date attributes:
 * the time units they extract, and for each unit the larger units (or the epoch) a value can be
 * counted from, with the default among them.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;

public abstract class AbstractDateDataProcessing extends AbstractDataProcessing {

	public static final String[] TIME_UNITS = { "millisecond", "second", "minute", "hour", "day", "week", "month", "quarter",
			"half_year", "year" };

	public static final String[][] RELATIVE_TO_MODES = { { "second", "epoch" }, { "minute", "hour", "day", "epoch" },
			{ "hour", "day", "epoch" }, { "day", "epoch" }, { "week", "month", "year", "epoch" }, { "month", "year", "epoch" },
			{ "quarter", "year", "epoch" }, { "year", "epoch" }, { "year", "epoch" }, { "epoch" } };

	/** The index of each unit's default in RELATIVE_TO_MODES: the next larger unit. */
	public static final int[] RELATIVE_TO_DEFAULTS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public AbstractDateDataProcessing(OperatorDescription description) {
		super(description);
	}
}
