/*
 * Tests that equalizing puts a series onto evenly spaced real or time index values and fills each
 * new point from the neighbouring input values, and that invalid settings are rejected. The helper
 * series builds a single-value-series input with either a real or an instant index. Each test
 * configures EqualizeTimeSeriesBuilder, builds the equalizer, computes it on that input and checks
 * the new index and values.
 */
package com.solrevex.timeseriesanalysis;

import static com.solrevex.timeseriesanalysis.TestSeries.assertValues;
import static com.solrevex.timeseriesanalysis.TestSeries.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.timeseriesanalysis.basetransformation.equalize.AbstractEqualizeTimeSeries;
import com.solrevex.timeseriesanalysis.basetransformation.equalize.EqualizeTimeSeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class EqualizeTest {

	/**
	 * The casts are unchecked, so the caller must pass Instant elements when time is true and
	 * Double elements otherwise.
	 */
	private static <I extends java.io.Serializable> ISeries<I, Double> series(List<I> index, List<Double> values,
			boolean time) {
		var builder = SeriesBuilders.<ISeries<I, Double>>builder().addRealValues(values);
		if (time) {
			builder.timeIndex((List<Instant>) index);
		} else {
			builder.realIndex((List<Double>) index);
		}
		return builder.build();
	}

	@Test
	void realIndicesAreEqualizedAndMissingValuesInterpolated() {
		// The input has a gap at index 2 and NaN at index 3, so the expected values come only from
		// 10 at index 1 and 40 at index 4. Linear interpolation gives 20 at index 2 and 30 at
		// index 3, and the NaN input is replaced as well.
		ISeries<Double, Double> series = series(list(0, 1, 3, 4), list(0, 10, Double.NaN, 40), false);
		// The null start and stop are expected to fall back to the input range 0 to 4, giving five
		// points at step 1.0.
		ISeries<Double, Double> result = EqualizeTimeSeriesBuilder.<Double>realIndices()
				.fixedRangeAndStepSize(null, null, 1.0).build().compute(series);
		assertValues(result.getIndexValues(), 0, 1, 2, 3, 4);
		assertValues(result.getValues(0), 0, 10, 20, 30, 40);

		// Default settings keep four points over 0 to 4, so the step is 4/3. Between 10 at index 1
		// and 40 at index 4, the value at 4/3 is 10 + (1/3)·10 = 40/3, and at 8/3 it is 10 +
		// (5/3)·10 = 80/3.
		ISeries<Double, Double> sameRange = EqualizeTimeSeriesBuilder.<Double>realIndices().build().compute(series);
		assertValues(sameRange.getIndexValues(), 0, 4 / 3.0, 8 / 3.0, 4);
		assertValues(sameRange.getValues(0), 0, 40 / 3.0, 80 / 3.0, 40);
	}

	@Test
	void timeIndicesAreEqualizedByDuration() {
		Instant start = Instant.parse("2024-03-01T00:00:00Z");
		// Hourly input with the hour-2 point missing. One-hour steps give four points, and the
		// third lands at start plus two hours with value 2, halfway between 1 and 3.
		ISeries<Instant, Double> series = series(List.of(start, start.plusSeconds(3600), start.plusSeconds(3 * 3600)),
				list(0, 1, 3), true);
		ISeries<ZonedDateTime, Double> result = EqualizeTimeSeriesBuilder.<Double>timeIndicesWithDuration()
				.fixedRangeAndStepSize(null, null, Duration.ofHours(1)).build().compute(series);
		assertEquals(start.plusSeconds(2 * 3600), result.getIndexValues().get(2).toInstant());
		assertValues(result.getValues(0), 0, 1, 2, 3);
	}

	@Test
	void timeIndicesAreEqualizedByCalendarPeriod() {
		// The system default zone keeps start-of-day instants on the same local dates in the
		// resulting ZonedDateTime values. The input days are 30 Jan, 31 Jan and 2 Feb, so the
		// third one-day step must cross into February, landing on 1 Feb with value 2.
		ZoneId zone = ZoneId.systemDefault();
		LocalDate day = LocalDate.of(2024, 1, 30);
		List<Instant> index = List.of(day.atStartOfDay(zone).toInstant(), day.plusDays(1).atStartOfDay(zone).toInstant(),
				day.plusDays(3).atStartOfDay(zone).toInstant());
		ISeries<ZonedDateTime, Double> result = EqualizeTimeSeriesBuilder.<Double>timeIndicesWithPeriod(false, false)
				.fixedRangeAndStepSize(null, null, Period.ofDays(1)).build().compute(series(index, list(0, 1, 3), true));
		assertEquals(LocalDate.of(2024, 2, 1), result.getIndexValues().get(2).toLocalDate());
		assertValues(result.getValues(0), 0, 1, 2, 3);
	}

	@Test
	void dayStepsReachTheStopDateExactly() {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate day = LocalDate.of(2024, 1, 1);
		List<Instant> index = List.of(day.atStartOfDay(zone).toInstant(), day.plusDays(3).atStartOfDay(zone).toInstant(),
				day.plusDays(10).atStartOfDay(zone).toInstant());
		ISeries<ZonedDateTime, Double> result = EqualizeTimeSeriesBuilder.<Double>timeIndicesWithPeriod(false, false)
				.build().compute(series(index, list(0, 3, 10), true));
		assertEquals(day.plusDays(5), result.getIndexValues().get(1).toLocalDate());
		assertEquals(day.plusDays(10), result.getIndexValues().get(2).toLocalDate());
	}

	@Test
	void monthStepsEndOnTheStopDate() {
		// Six years of one-month steps is 72 steps, so 73 points. Months differ in length, so the
		// last point equals the stop time only if each step follows the calendar rather than a
		// fixed duration.
		ZonedDateTime start = LocalDate.of(2020, 1, 1).atStartOfDay(ZoneId.systemDefault());
		ZonedDateTime stop = start.plusYears(6);
		List<Instant> index = List.of(start.toInstant(), stop.toInstant());
		ISeries<ZonedDateTime, Double> result = EqualizeTimeSeriesBuilder.<Double>timeIndicesWithPeriod(false, false)
				.fixedRangeAndStepSize(null, null, Period.ofMonths(1)).build().compute(series(index, list(0, 72), true));
		assertEquals(73, result.getIndexValues().size());
		assertEquals(stop, result.getIndexValues().get(72));
	}

	@Test
	void invalidSettingsAreRejected() {
		// The test expects rejection of a start after the stop, a negative step, and a point count
		// of 1. The test also expects computing on a null series, after reset and build, to throw.
		EqualizeTimeSeriesBuilder<Double, Double, Double, Double> builder = EqualizeTimeSeriesBuilder.realIndices();
		assertThrows(IllegalArgumentException.class, () -> builder.fixedRangeAndStepSize(4.0, 1.0, 1.0));
		assertThrows(IllegalIndexArgumentException.class, () -> builder.fixedStartStepSize(0.0, -1.0));
		assertThrows(IllegalArgumentException.class, () -> builder.fixedNumberAndRange(1, 0.0, 1.0));
		AbstractEqualizeTimeSeries<Double, Double, Double, Double> equalize = builder.reset().build();
		assertThrows(ArgumentIsNullException.class, () -> equalize.compute(null));
	}
}
