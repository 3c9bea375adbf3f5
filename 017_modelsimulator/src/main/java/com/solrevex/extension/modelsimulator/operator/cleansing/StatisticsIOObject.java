package com.solrevex.extension.modelsimulator.operator.cleansing;

import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.ResultObjectAdapter;

/**
 * An {@link IOObject} for wrapping {@link PreparationStatistics}.
 *
 */
public class StatisticsIOObject extends ResultObjectAdapter {

	private static final long serialVersionUID = -6697344333514569794L;

	private PreparationStatistics statistics;

	/**
	 * Creates an {@link IOObject} holding the given statistics.
	 * 
	 * @param statistics
	 *            the statistics to hold
	 */
	public StatisticsIOObject(PreparationStatistics statistics) {
		// The reference is stored as given, so later changes to the statistics object show through
		// this wrapper.
		this.statistics = statistics;
	}

	/**
	 * Returns the held statistics.
	 * 
	 * @return the held statistics
	 */
	public PreparationStatistics getStatistics() {
		return statistics;
	}

	@Override
	public String toString() {
		// This fixed label is also the whole report text, because StatisticsRenderer builds its
		// reportable from toString.
		return "Statistics";
	}

}
