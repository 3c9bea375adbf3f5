/*
 * Runs the time-series transformation operators on small tables and checks their output columns,
 * values and error identifiers. Each test builds a table with Tables.table, creates an operator by
 * key with its parameters through Tables.operator, and passes both to Tables.run. Tables.run feeds
 * the input at the first port, executes the operator and reads the table at the named output port.
 * The class fixtures NUMERIC, TIME and PEAKED are built once and shared by several tests.
 */
package com.solrevex.extension.timeseries;

import static com.solrevex.extension.timeseries.Tables.operator;
import static com.solrevex.extension.timeseries.Tables.run;
import static com.solrevex.extension.timeseries.Tables.table;
import static com.solrevex.extension.timeseries.Tables.values;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.operator.UserError;
import com.solrevex.parameter.ParameterTypeTupel;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The operators that turn table columns into series, transform them with the library and write them back. */
class BaseTransformationOperatorsTest {

	private static final String EQUALIZED = "equalized example set";
	private static final String PEAKS = "peak transformed example set";
	/**
	 * x equals t and the index has a gap at 2, so the tests expect the equalized x to equal the
	 * new indices.
	 */
	private static final IOTable NUMERIC = table("t", new double[] { 0, 1, 3, 4 }, "x", new double[] { 0, 1, 3, 4 });
	private static final Instant DAY = Instant.parse("2020-01-01T00:00:00Z");
	/**
	 * Days 0, 1 and 3 with x equal to the day number, so day 2 is missing and the expected values
	 * show it filled.
	 */
	private static final IOTable TIME = table("t", new Instant[] { DAY, DAY.plusSeconds(86400), DAY.plusSeconds(3 * 86400) },
			"x", new double[] { 0, 1, 3 });
	/**
	 * Local maxima are 5 at position 2, 8 at position 6 and 3 at position 10, with 16 values in
	 * all.
	 */
	private static final IOTable PEAKED = table("x", new double[] { 0, 1, 5, 1, 0, 2, 8, 2, 0, 1, 3, 1, 0, 0, 1, 0 });

	@Test
	void evaluationFunctionsGiveOneRowPerLag() throws Exception {
		IOTable series = table("x", new double[] { 1, 2, 3, 4, 5 }, "y", new double[] { 2, 1, 2, 1, 2 });
		// Each pair is the function parameter value and the suffix that the output column names
		// are expected to get.
		for (String[] function : new String[][] { { "autocorrelation", "_acf" }, { "partial autocorrelation", "_pacf" },
				{ "autocovariance", "_acvf" } }) {
			IOTable result = run(operator("time_series.evaluation_function", "function", function[0], "maximum_lag", "3"),
					series, "evaluated function");
			assertEquals(List.of("x" + function[1], "y" + function[1]), result.getTable().labels());
			// With maximum_lag 3 the result has one row per lag.
			assertEquals(3, result.getTable().height());
		}
		// No function is set here, yet the column is x_acf, so the default function gives
		// autocorrelation.
		IOTable acf = run(operator("time_series.evaluation_function", "maximum_lag", "2"), series, "evaluated function");
		// x is 1 to 5 with mean 3, so the deviations are -2, -1, 0, 1, 2 with squares summing to
		// 10; lag 1 gives 4 / 10 = 0.4 and lag 2 gives -1 / 10 = -0.1.
		assertArrayEquals(new double[] { 0.4, -0.1 }, values(acf, "x_acf"), 1e-9);
		// A maximum lag of 6 is larger than the series length of 5.
		UserError tooLarge = assertThrows(UserError.class,
				() -> run(operator("time_series.evaluation_function", "maximum_lag", "6"), series, "evaluated function"));
		assertEquals("time_series_extension.parameter.timeseries_length_larger_than_parameter", tooLarge.getErrorIdentifier());
		// The NaN in x must be rejected before the partial autocorrelation runs.
		UserError missing = assertThrows(UserError.class, () -> run(operator("time_series.evaluation_function", "function",
				"partial autocorrelation", "maximum_lag", "2"), table("x", new double[] { 1, Double.NaN, 3, 4 }), "evaluated function"));
		assertEquals("time_series_extension.series_contains_missing_values", missing.getErrorIdentifier());
	}

	@Test
	void equalizeNumericalIndicesByEachMethod() throws Exception {
		// each method with its step size and the indices (and values, which equal them) it gives
		String[][] methodsAndIndices = { { "same range and number of examples as orginal data", "1", "0", "1.3333333333", "2.6666666667", "4" },
				{ "number of examples, start value and step size", "0.5", "0", "0.5", "1" },
				{ "number of examples and range(start,stop)", "1", "0", "2", "4" },
				{ "range(start,stop) and step size", "2", "0", "2", "4" } };
		// The first method keeps the data's 4 rows and its range 0 to 4, so its step is 4 / 3 and
		// number_of_examples plays no part; the others give 3 rows.
		for (String[] method : methodsAndIndices) {
			IOTable result = run(operator("time_series.equalize_numerical_indices", "indices_attribute", "t",
					"equalize_method", method[0], "number_of_examples", "3", "step_size_(numerical)", method[1]), NUMERIC, EQUALIZED);
			// skip(2) drops the method name and the step size, leaving the expected indices.
			double[] expected = Arrays.stream(method).skip(2).mapToDouble(Double::parseDouble).toArray();
			assertArrayEquals(expected, values(result, "t"), 1e-9);
			assertArrayEquals(expected, values(result, "x"), 1e-9);
		}
		IOTable custom = run(operator("time_series.equalize_numerical_indices", "indices_attribute", "t", "equalize_method",
				"range(start,stop) and step size", "start_value", "custom", "custom_start_value", "1", "stop_value", "custom",
				"custom_stop_value", "2", "step_size_(numerical)", "0.5"), NUMERIC, EQUALIZED);
		// A custom range from 1 to 2 with step 0.5 gives 1, 1.5 and 2.
		assertArrayEquals(new double[] { 1, 1.5, 2 }, values(custom, "x"), 1e-9);
		// A custom start of 5 lies past the data's last index of 4.
		UserError startAfterStop = assertThrows(UserError.class, () -> run(operator("time_series.equalize_numerical_indices",
				"indices_attribute", "t", "equalize_method", "range(start,stop) and step size", "start_value", "custom",
				"custom_start_value", "5"), NUMERIC, EQUALIZED));
		assertEquals("time_series_extension.parameter.parameter_combination_not_allowed", startAfterStop.getErrorIdentifier());
	}

	@Test
	void equalizeTimeStampsByDurationAndByPeriod() throws Exception {
		String range = "range(start,stop) and step size";
		// A 12 hour step over three days gives 7 stamps, and x rises by 0.5 each, which also fills
		// the missing day 2 with 2.
		IOTable hourly = run(operator("time_series.equalize_time_stamps", "indices_attribute", "t", "equalize_method", range,
				"step_size_(time_duration)", ParameterTypeTupel.transformTupel2String("12", "Hours")), TIME, EQUALIZED);
		assertArrayEquals(new double[] { 0, 0.5, 1, 1.5, 2, 2.5, 3 }, values(hourly, "x"), 1e-9);
		// No step is set in the calendar domain; the expected values show one row per day.
		IOTable daily = run(operator("time_series.equalize_time_stamps", "indices_attribute", "t", "equalize_method", range,
				"time_domain", "calendar"), TIME, EQUALIZED);
		assertArrayEquals(new double[] { 0, 1, 2, 3 }, values(daily, "x"), 1e-9);
		// A custom range from the second to the third day keeps exactly those two stamps.
		IOTable custom = run(operator("time_series.equalize_time_stamps", "indices_attribute", "t", "equalize_method", range,
				"time_domain", "calendar", "start_value", "custom", "custom_start_date", "2020-01-02 00:00:00", "stop_value",
				"custom", "custom_stop_date", "2020-01-03 00:00:00"), TIME, EQUALIZED);
		ObjectReader<Instant> indices = Readers.objectReader(custom.getTable().column("t"), Instant.class);
		assertEquals(DAY.plusSeconds(86400), indices.read());
		assertEquals(DAY.plusSeconds(2 * 86400), indices.read());
		// The custom start date lies after the last time stamp of the data.
		assertThrows(UserError.class, () -> run(operator("time_series.equalize_time_stamps", "indices_attribute", "t",
				"equalize_method", range, "start_value", "custom", "custom_start_date", "2020-02-01 00:00:00"), TIME, EQUALIZED));
	}

	@Test
	void highestAndZScorePeaks() throws Exception {
		// Only the highest maximum counts, so x_peaked keeps 8 at position 6 and the indicator is
		// 0 at the lower peak at position 2.
		IOTable highest = run(operator("time_series.highest_peak_detection", "number_of_peaks", "1", "peak_types", "only maxima",
				"sloppy_values", "0"), PEAKED, PEAKS);
		assertEquals(List.of("x", "x_indicator", "x_peaked"), highest.getTable().labels());
		assertEquals(8, values(highest, "x_peaked")[6]);
		assertEquals(0, values(highest, "x_indicator")[2]);
		// With add_peaked_series false, only the indicator column is added.
		IOTable zScore = run(operator("time_series.z_score_peak_detection", "lag", "3", "add_peaked_series", "false"),
				PEAKED, PEAKS);
		assertEquals(List.of("x", "x_indicator"), zScore.getTable().labels());
		assertEquals(1, values(zScore, "x_indicator")[6]);
		// A lag of 16 equals the length of PEAKED and is rejected.
		UserError lagTooLong = assertThrows(UserError.class,
				() -> run(operator("time_series.z_score_peak_detection", "lag", "16"), PEAKED, PEAKS));
		assertEquals("time_series_extension.parameter.timeseries_length_larger_than_parameter", lagTooLong.getErrorIdentifier());
	}

	@Test
	void heuristicMinimumChangeIsTheAverageOverSeries() throws Exception {
		// the heuristic averages the series' changes, so copies of a series find its peak as it alone does
		double[] x = { 0, 0, 0, 0, 10, 9, 8, 7, 6, 5, 4, 3, 0, 0, 0, 0, 0, 0, 0, 0 };
		// Ten identical columns, so an average of their changes equals the change of one.
		IOTable copies = table("x", x, "x2", x, "x3", x, "x4", x, "x5", x, "x6", x, "x7", x, "x8", x, "x9", x, "x10", x);
		String[] parameters = { "number_of_peaks", "1", "peak_types", "only maxima", "use_heuristics", "true" };
		double[] alone = values(run(operator("time_series.highest_peak_detection", parameters), table("x", x), PEAKS), "x_peaked");
		assertArrayEquals(alone, values(run(operator("time_series.highest_peak_detection", parameters), copies, PEAKS), "x_peaked"));
	}

	@Test
	void integrationAndNormalization() throws Exception {
		IOTable sum = run(operator("time_series.integration", "attribute_filter_type", "single", "attribute", "x"), NUMERIC,
				"example set");
		assertArrayEquals(new double[] { 0, 1, 4, 8 }, values(sum, "x_integrated"), 1e-9);
		// The trapezoids add (0+1)/2·1 = 0.5, (1+3)/2·2 = 4 and (3+4)/2·1 = 3.5, giving 0, 0.5,
		// 4.5 and 8; the labels show x replaced and t kept.
		IOTable trapezoidal = run(operator("time_series.integration", "has_indices", "true", "indices_attribute", "t",
				"integration_method", "trapezoidal rule"), NUMERIC, "example set");
		assertEquals(List.of("t", "x_integrated"), trapezoidal.getTable().labels());
		assertArrayEquals(new double[] { 0, 0.5, 4.5, 8 }, values(trapezoidal, "x_integrated"), 1e-9);
		double[] normalized = values(run(operator("time_series.normalization"), NUMERIC, "example set"), "x_normalized");
		// x has mean 2 and deviations -2, -1, 1, 2, so a mean of 0 gives a sum of 0.
		assertEquals(0, Arrays.stream(normalized).sum(), 1e-9);
		// The squares sum to n - 1 = 3, which matches dividing by the sample standard deviation
		// sqrt(10 / 3).
		assertEquals(3, Arrays.stream(normalized).map(value -> value * value).sum(), 1e-9);
	}
}
