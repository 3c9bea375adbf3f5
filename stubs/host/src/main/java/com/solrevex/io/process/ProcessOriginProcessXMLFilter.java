/*
 * Stand-in for the absent host program: marks processes by where they were opened from.
 */
package com.solrevex.io.process;

public final class ProcessOriginProcessXMLFilter {

	/** Where a process came from. */
	public enum ProcessOriginState {
		GENERATED_TRAINING, GENERATED_COMMUNITY
	}

	private ProcessOriginProcessXMLFilter() {}
}
