package com.solrevex.timeseriesanalysis.window;

import java.time.Instant;

/**
 * A window on a time index from a start time (inclusive) to an end time (exclusive).
 */
public class TimeIndexWindow extends IndexValuesWindow<Instant> {

	private static final long serialVersionUID = 8519683468071000113L;

	public TimeIndexWindow(Instant start, Instant end) {
		super(start, end);
	}
}
