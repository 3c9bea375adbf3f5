package com.solrevex.charts.configuration.common;

import java.util.Arrays;

/**
 * The functions that combine the values of a group into one. Missing (NaN) values are left out;
 * a group without values gives NaN, except for {@link #COUNT}, which gives 0.
 */
public enum Aggregation {

	COUNT, SUM, AVERAGE, MEDIAN, MINIMUM, MAXIMUM,
	/** The percentile given by the parameter, between 0 and 100 (50 if none is given). */
	PERCENTILE;

	/**
	 * @param values
	 *            the values of a group
	 * @param parameter
	 *            the parameter of the function, or null
	 * @return the combined value
	 */
	public double aggregate(double[] values, Double parameter) {
		double[] present = Arrays.stream(values).filter(v -> !Double.isNaN(v)).sorted().toArray();
		if (this == COUNT) {
			return present.length;
		}
		if (present.length == 0) {
			return Double.NaN;
		}
		switch (this) {
			case SUM:
				return Arrays.stream(present).sum();
			case AVERAGE:
				return Arrays.stream(present).average().getAsDouble();
			case MINIMUM:
				return present[0];
			case MAXIMUM:
				return present[present.length - 1];
			case MEDIAN:
				return percentile(present, 50);
			default:
				return percentile(present, parameter == null ? 50 : parameter);
		}
	}

	/** Linear interpolation between the two closest ranks of the sorted values. */
	private static double percentile(double[] sorted, double percent) {
		double rank = Math.max(0, Math.min(100, percent)) / 100 * (sorted.length - 1);
		int lower = (int) Math.floor(rank);
		int upper = (int) Math.ceil(rank);
		return sorted[lower] + (rank - lower) * (sorted[upper] - sorted[lower]);
	}
}
