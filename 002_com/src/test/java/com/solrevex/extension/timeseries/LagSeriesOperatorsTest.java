/*
 * Checks the two lag series operators on a table with two real columns and one nominal column. The
 * new operator adds lags from its individual list and a default lag of 1 for the filtered
 * attributes. The old operator takes only its list and fails on an attribute the table lacks.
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
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;

import java.util.List;

import org.junit.jupiter.api.Test;

class LagSeriesOperatorsTest {

	private static final double NaN = Double.NaN;
	private static final IOTable DATA = table("x", new double[] { 1, 2, 3, 4 }, "y", new double[] { 5, 6, 7, 8 },
			"z", new String[] { "a", "b", "a", "b" });

	@Test
	void newLagSeriesWithDefaultAndIndividualLags() throws Exception {
		Operator lag = operator("time_series.lag_series", "add_default_lag", "true", "attribute_filter_type", "subset",
				"attributes", "x|y");
		lag.setListParameter("individual_lags", List.of(new String[] { "x", "2" }, new String[] { "z", "-1" }));
		IOTable result = run(lag, DATA, "example set output");
		// Individual lags come before the default ones, and names join the attribute and the lag
		// with a minus sign, so lag -1 on z gives z--1.
		assertEquals(List.of("x", "y", "z", "x-2", "z--1", "x-1", "y-1"), result.getTable().labels());
		// A positive lag shifts the values down and fills the first rows with NaN.
		assertArrayEquals(new double[] { NaN, NaN, 1, 2 }, values(result, "x-2"));
		assertArrayEquals(new double[] { NaN, 5, 6, 7 }, values(result, "y-1"));
		// A negative lag shifts the values up, so row 0 holds the value of row 1.
		assertEquals("b", result.getTable().column("z--1").getObject(0));
	}

	@Test
	void oldLagSeriesTakesOnlyItsList() throws Exception {
		Operator lag = operator("time_series.lag_series_old");
		lag.setListParameter("attributes", List.<String[]>of(new String[] { "y", "1" }));
		assertArrayEquals(new double[] { NaN, 5, 6, 7 }, values(run(lag, DATA, "example set output"), "y-1"));
		// w is not a column of DATA.
		lag.setListParameter("attributes", List.<String[]>of(new String[] { "w", "1" }));
		assertThrows(UserError.class, () -> run(lag, DATA, "example set output"));
	}
}
