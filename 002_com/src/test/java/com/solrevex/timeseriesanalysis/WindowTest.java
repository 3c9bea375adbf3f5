/*
 * Tests how WindowFactory cuts a series into sliding windows anchored at the start, at the end or
 * at a custom end, and into custom windows given by start and end index values. It also covers
 * rejection of mismatched, out-of-range and empty arguments.
 */
package com.solrevex.timeseriesanalysis;

import static com.solrevex.timeseriesanalysis.TestSeries.assertValues;
import static com.solrevex.timeseriesanalysis.TestSeries.list;
import static com.solrevex.timeseriesanalysis.TestSeries.series;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsEmptyException;
import com.solrevex.timeseriesanalysis.exception.IndexArgumentsDontMatchException;
import com.solrevex.timeseriesanalysis.window.Window;
import com.solrevex.timeseriesanalysis.window.factory.WindowFactory;
import com.solrevex.timeseriesanalysis.window.factory.WindowFactory.WindowStartEndPointDefinition;

import java.util.List;

import org.junit.jupiter.api.Test;

class WindowTest {

	@Test
	void slidingWindowsAreAnchoredAtStartOrEnd() {
		// The checks cover window count and contents for 11 values 0..10. Anchored at the start,
		// there are six windows: the first holds 0, 1, 2 and the second only 4. Anchored at the
		// end, the first holds 1, 2, 3 and the sixth only 10.
		ISeries<Integer, Double> series = series(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		List<Window<Integer>> fromStart = WindowFactory.slidingWindow.fromSeries(series, 3, 3, 1, 1,
				WindowStartEndPointDefinition.FROM_START, null);
		assertEquals(6, fromStart.size());
		assertValues(fromStart.get(0).getWindowedSeries(series).getValues(0), 0, 1, 2);
		assertValues(fromStart.get(1).getWindowedSeries(series).getValues(0), 4);
		List<Window<Integer>> fromEnd = WindowFactory.slidingWindow.fromSeries(series, 3, 3, 1, 0,
				WindowStartEndPointDefinition.FROM_END, null);
		assertValues(fromEnd.get(0).getWindowedSeries(series).getValues(0), 1, 2, 3);
		assertValues(fromEnd.get(5).getWindowedSeries(series).getValues(0), 10);
		assertEquals(3, WindowFactory.slidingWindow
				.fromSeries(series, 4, 2, 0, 0, WindowStartEndPointDefinition.CUSTOM_END, 8).size());
	}

	@Test
	void customWindowsCutTheSeriesByIndexValues() {
		ISeries<Double, Double> series = SeriesBuilders.<ISeries<Double, Double>>builder()
				.realIndex(list(0, 1, 2, 3, 4, 5, 6, 7, 8, 9)).addRealValues(list(0, 10, 20, 30, 40, 50, 60, 70, 80, 90))
				.build();
		// The starts are 4.0 and 0.0, the ends 2.5 and 6.0, and the stop 8.0. The expected
		// contents match sorted boundaries 0, 2.5, 4, 6 and 8, with each window running up to but
		// not including the next. So window 1 holds index 3 (value 30) and window 3 holds indices
		// 6 and 7.
		List<Window<Double>> windows = WindowFactory.customWindow.fromListOfStartValues(List.of(4.0, 0.0),
				List.of(2.5, 6.0), 8.0);
		assertEquals(4, windows.size());
		assertValues(windows.get(1).getWindowedSeries(series).getValues(0), 30);
		assertValues(windows.get(3).getWindowedSeries(series).getValues(0), 60, 70);
		// The test expects rejection of an end of 2.0 and 4.0 against starts of 0.0 and 4.0, a
		// stop of 3.0 below the start 4.0, and an empty start list.
		assertThrows(IndexArgumentsDontMatchException.class,
				() -> WindowFactory.customWindow.fromListOfStartValues(List.of(0.0, 4.0), List.of(2.0, 4.0), 8.0));
		assertThrows(IllegalArgumentException.class,
				() -> WindowFactory.customWindow.fromListOfStartValues(List.of(0.0, 4.0), 3.0));
		assertThrows(ArgumentIsEmptyException.class,
				() -> WindowFactory.customWindow.fromListOfStartValues(List.<Double>of(), 3.0));
	}
}
