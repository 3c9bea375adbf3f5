/*
 * Stand-in for the absent host program: the common part of operators that read date attributes:
 * the time units they extract, and for each unit the larger units (or the epoch) a value can be
 * counted from, with the default among them.
 */
package com.solrevex.operator.preprocessing.filter;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public abstract class AbstractDateDataProcessing extends Operator {

	public static final String[] TIME_UNITS = { "millisecond", "second", "minute", "hour", "day", "week", "month", "quarter",
			"half_year", "year" };

	public static final String[][] RELATIVE_TO_MODES = { { "second", "epoch" }, { "minute", "hour", "day", "epoch" },
			{ "hour", "day", "epoch" }, { "day", "epoch" }, { "week", "month", "year", "epoch" }, { "month", "year", "epoch" },
			{ "quarter", "year", "epoch" }, { "year", "epoch" }, { "year", "epoch" }, { "epoch" } };

	/** The index of each unit's default in RELATIVE_TO_MODES: the next larger unit. */
	public static final int[] RELATIVE_TO_DEFAULTS = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	protected final InputPort exampleSetInput = getInputPorts().createPort("example set input", ExampleSet.class);
	protected final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");
	protected final OutputPort originalOutput = getOutputPorts().createPort("original");

	public AbstractDateDataProcessing(OperatorDescription description) {
		super(description);
	}
}
