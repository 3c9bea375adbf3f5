/*
 * Stand-in for the absent host program: marks processes by where they were opened from.
 */
package com.solrevex.io.process;

public final class ProcessOriginProcessXMLFilter {

	/** Where a process came from. */
	public enum ProcessOriginState {
		GENERATED_TRAINING, GENERATED_COMMUNITY, GENERATED_AUTOMODEL, EXPORTED_AUTOMODEL, GENERATED_TURBOPREP, EXPORTED_TURBOPREP,
		GENERATED_MODELOPS
	}

	private static final String ORIGIN_KEY = "process_origin";

	private ProcessOriginProcessXMLFilter() {}

	/** Marks the operator (and what it holds) as coming from the origin. */
	public static void setProcessOriginState(com.solrevex.operator.Operator operator, ProcessOriginState state) {
		operator.setUserData(ORIGIN_KEY, state);
	}

	/** Marks the process by its root operator. */
	public static void setProcessOriginState(com.solrevex.Process process, ProcessOriginState state) {
		setProcessOriginState(process.getRootOperator(), state);
	}
}
