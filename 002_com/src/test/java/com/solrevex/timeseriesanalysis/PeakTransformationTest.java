/*
 * Tests peak detection by highest-peak search and by z-score. Both mark peaks in an added
 * indicator series, and peaked values are kept in another series. The tests cover peaks at the
 * last value, at the lag position and around missing values. The shared PEAKS and WITH_MISSING
 * series feed several tests. The tests also check peak features, computed after compute, and
 * reject invalid settings.
 */
package com.solrevex.timeseriesanalysis;

import static com.solrevex.timeseriesanalysis.TestSeries.assertValues;
import static com.solrevex.timeseriesanalysis.TestSeries.series;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.AbstractPeakTransformation.PeakExtractionMethod;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.HighestPeakTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.ZScoreTransformation;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.exception.WrongExecutionOrderException;
import com.solrevex.timeseriesanalysis.feature.PeakFeatures;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import shadow.apache.commons.math3.util.Pair;

class PeakTransformationTest {

	/**
	 * Two maxima: 5 at index 3, rising from 2 at index 2 and falling to 2 at index 4, and 3 at
	 * index 8.
	 */
	private static final IRealValuesSeries<Integer> PEAKS = series(0, 0, 2, 5, 2, 0, 0, 0, 3, 0, 0);
	/**
	 * Arrays.asList is needed because List.of rejects the null. The missing value sits at index 5,
	 * between 5.0 and the 9.0 peak.
	 */
	private static final IRealValuesSeries<Integer> WITH_MISSING = SeriesBuilders.<IRealValuesSeries<Integer>>builder()
			.addValues(Arrays.asList(1.0, 1.1, 1.0, 1.1, 5.0, null, 9.0, 1.0), SeriesBuilder.ValuesType.REAL, "x").build();

	@Test
	void highestPeaksAreMarkedInTheIndicatorSeries() {
		// Asking for two peaks adds the indicator and peaked series after x. The indicator marks
		// the whole span 2..4 of the first peak and index 8 of the second. The peaked series keeps
		// those values and is NaN elsewhere.
		IRealValuesSeries<Integer> result = new HighestPeakTransformation<Integer>(true, 2, false,
				PeakExtractionMethod.ONLY_MAXIMA, 0, 0.1).compute(PEAKS);
		assertEquals(List.of("x", "x_indicator", "x_peaked"), result.getSeriesNames());
		assertValues(result.getValues(1), 0, 0, 1, 1, 1, 0, 0, 0, 1, 0, 0);
		assertValues(result.getValues(2), Double.NaN, Double.NaN, 2, 5, 2, Double.NaN, Double.NaN, Double.NaN, 3,
				Double.NaN, Double.NaN);
	}

	@Test
	void zScorePeaksAreMarkedInTheIndicatorSeries() {
		// With lag 5 and threshold 3, the spike 10 at index 8 is marked 1 and the dip −8 at index
		// 14 is marked −1. The peaks map, keyed by series name, holds two entries. A lag equal to
		// the length 17 fails only in compute, with the exact message checked.
		IRealValuesSeries<Integer> series = series(1, 1.2, 1, 1.2, 1, 1.2, 1, 1.2, 10, 1.2, 1, 1.2, 1, 1.2, -8, 1.2, 1);
		ZScoreTransformation<Integer> transformation = ZScoreTransformation.createZScore(false, 0, false,
				PeakExtractionMethod.BOTH_COMBINED, 5, 3, 0, false);
		IRealValuesSeries<Integer> result = transformation.compute(series);
		assertValues(result.getValues(1), 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, -1, 0, 0);
		assertEquals(2, transformation.getPeaksMap().get("x").size());
		IllegalArgumentException tooLong = assertThrows(IllegalArgumentException.class, () -> ZScoreTransformation
				.<Integer>createZScore(false, 0, false, PeakExtractionMethod.BOTH_COMBINED, 17, 3, 0, false).compute(series));
		assertEquals("Lag (17) can't be greater than or equal to series length (17)", tooLong.getMessage());
	}

	@Test
	void zScorePeaksStartingAtTheLastValueAreReported() {
		// A jump to 9 at the last value is still reported as a peak. In the second case, 9
		// followed by −9 at the end yields a maximum and a minimum.
		ZScoreTransformation<Integer> transformation = ZScoreTransformation.createZScore(false, 0, false,
				PeakExtractionMethod.BOTH_COMBINED, 4, 3, 0, false);
		IRealValuesSeries<Integer> result = transformation.compute(series(1, 1.1, 1, 1.1, 1, 1.1, 1, 9));
		assertValues(result.getValues(1), 0, 0, 0, 0, 0, 0, 0, 1);
		assertEquals(1, transformation.getPeaksMap().get("x").size());
		// a maximum that turns into a minimum at the last value gives two peaks
		result = transformation.compute(series(1, 1.1, 1, 1.1, 1, 1.1, 9, -9));
		assertValues(result.getValues(1), 0, 0, 0, 0, 0, 0, 1, -1);
		assertEquals(2, transformation.getPeaksMap().get("x").size());
	}

	@Test
	void zScorePeakAtIndexLagIsJudgedAgainstTheValuesBeforeIt() {
		// The spike sits at index 4, equal to the lag, so only indices 0..3 come before it as
		// history.
		ZScoreTransformation<Integer> transformation = ZScoreTransformation.createZScore(false, 0, false,
				PeakExtractionMethod.BOTH_COMBINED, 4, 3, 0, false);
		IRealValuesSeries<Integer> result = transformation.compute(series(1, 1.1, 1, 1.1, 9, 1, 1.1, 1, 1.1, 1));
		assertValues(result.getValues(1), 0, 0, 0, 0, 1, 0, 0, 0, 0, 0);
	}

	@Test
	void highestPeakSkipsAMissingValueInsideIt() {
		// The indicator spans indices 4 to 6, marking one peak across the null at index 5.
		IRealValuesSeries<Integer> result = new HighestPeakTransformation<Integer>(true, 1, false,
				PeakExtractionMethod.ONLY_MAXIMA, 0, 0.1).compute(WITH_MISSING);
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0, 1.0, 1.0, 1.0, 0.0), result.getValues(1));
	}

	@Test
	void zScorePeakAfterAMissingValueIsReported() {
		// The value 9 at index 6 follows the null at index 5 and is expected to be flagged as a
		// peak.
		IRealValuesSeries<Integer> result = ZScoreTransformation.<Integer>createZScore(false, 1, true,
				PeakExtractionMethod.ONLY_MAXIMA, 3, 3, 0, false).compute(WITH_MISSING);
		assertEquals(1.0, result.getValues(1).get(6));
	}

	@Test
	void peakFeaturesDescribeTheHighestPeak() {
		// Reading features before compute must throw WrongExecutionOrderException. After compute,
		// the features are named with peak_1_ and ordered. The value and amplitude are both 5,
		// since the surrounding lows are 0. The extremum sits at position 3, and its default index
		// value is 3.
		PeakFeatures<Integer> features = (PeakFeatures<Integer>) new PeakFeatures.PeakFeaturesBuilder<Integer>()
				.setNumberOfPeaksToBeExtracted(1).setExtractionMethod(PeakExtractionMethod.ONLY_MAXIMA)
				.highestPeak(0, 0.1).build();
		assertThrows(WrongExecutionOrderException.class, features::getComputedSeriesFeatures);
		features.compute(PEAKS.getIndexDimension(), PEAKS.getSeriesValues("x"));
		List<Pair<String, Double>> seriesFeatures = features.getComputedSeriesFeatures();
		assertEquals(new Pair<>("peak_1_value", 5.0), seriesFeatures.get(0));
		assertEquals(new Pair<>("peak_1_high_low_amplitude", 5.0), seriesFeatures.get(6));
		assertEquals(new Pair<>("peak_1_extremum_position", 3.0), seriesFeatures.get(1));
		assertEquals(new Pair<>("peak_1_extremum_index_value", 3), features.getComputedIndexFeatures().get(0));
	}

	@Test
	void invalidPeakSettingsAreRejected() {
		// The test expects rejection of a −1 setting for the highest-peak search, a z-score lag of
		// 0, and an unknown method name.
		assertThrows(IllegalIndexArgumentException.class,
				() -> new HighestPeakTransformation<Integer>(true, 1, false, PeakExtractionMethod.ONLY_MAXIMA, -1, 0.1));
		assertThrows(IllegalIndexArgumentException.class,
				() -> ZScoreTransformation.createZScore(true, 1, false, PeakExtractionMethod.ONLY_MAXIMA, 0, 3, 0, false));
		assertThrows(IllegalArgumentException.class, () -> PeakExtractionMethod.getMethod("highest"));
	}
}
