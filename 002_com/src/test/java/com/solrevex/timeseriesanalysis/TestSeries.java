/*
 * Shared helpers that turn double arrays into value lists and one-series test inputs, and compare
 * value lists with a tolerance.
 */
package com.solrevex.timeseriesanalysis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;

import java.util.ArrayList;
import java.util.List;

/** Builds the series of the tests. */
public final class TestSeries {

	private TestSeries() {
	}

	/**
	 * Returns a mutable ArrayList of boxed values, and NaN entries are kept as they are.
	 */
	public static List<Double> list(double... values) {
		List<Double> list = new ArrayList<>();
		for (double value : values) {
			list.add(value);
		}
		return list;
	}

	/** A series with the default index and one value series named "x". */
	public static IRealValuesSeries<Integer> series(double... values) {
		// The series gets the default index, which the tests treat as integers counting from 0.
		return SeriesBuilders.<IRealValuesSeries<Integer>>builder()
				.addValues(list(values), SeriesBuilder.ValuesType.REAL, "x").build();
	}

	/**
	 * Unboxing throws on a null element. assertArrayEquals treats NaN as equal to NaN and fails on
	 * any length difference.
	 */
	public static void assertValues(List<Double> actual, double... expected) {
		assertArrayEquals(expected, actual.stream().mapToDouble(v -> v).toArray(), 1e-6);
	}
}
