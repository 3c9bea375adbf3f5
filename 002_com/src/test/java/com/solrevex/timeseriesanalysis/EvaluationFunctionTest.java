/*
 * Tests autocorrelation, autocovariance and partial autocorrelation up to a maximum lag on a small
 * series. It also checks that a zero lag, a lag longer than the series and NaN input are rejected.
 */
package com.solrevex.timeseriesanalysis;

import static com.solrevex.timeseriesanalysis.TestSeries.assertValues;
import static com.solrevex.timeseriesanalysis.TestSeries.series;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.timeseriesanalysis.basetransformation.EvaluationFunctionBaseTransformation;
import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IDefaultIndexRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import org.junit.jupiter.api.Test;

class EvaluationFunctionTest {

	@Test
	void correlationFunctionsAreComputedUpToTheMaximumLag() {
		// For values 1 to 5 the mean is 3 and the deviations are −2..2, so the variance over n = 5
		// is 2. The lag-1 covariance is (2+0+0+2)/5 = 0.8 and the lag-2 covariance is −1/5 = −0.2,
		// giving ACF values 0.4 and −0.1. The lag-2 PACF is (−0.1 − 0.4²)/(1 − 0.4²) = −0.26/0.84.
		// The results start at lag 1, so a maximum lag of 5 gives five values.
		IRealValuesSeries<Integer> series = series(1, 2, 3, 4, 5);
		IDefaultIndexRealValuesSeries acf = EvaluationFunctionBaseTransformation.createAutoCorrelation(2).compute(series);
		assertEquals("x_acf", acf.getSeriesNames().get(0));
		assertValues(acf.getValues(0), 0.4, -0.1);
		assertValues(EvaluationFunctionBaseTransformation.createAutoCovariance(2).compute(series).getValues(0), 0.8, -0.2);
		assertValues(EvaluationFunctionBaseTransformation.createPartialAutoCorrelation(2).compute(series).getValues(0),
				0.4, -0.26 / 0.84);
		assertEquals(5, EvaluationFunctionBaseTransformation.createAutoCorrelation(5).compute(series).getLength());
	}

	@Test
	void invalidLagsAndValuesAreRejected() {
		// Lag 0 is expected to fail when the transformation is created. Lag 6 fails only when
		// computed against a five-value series. NaN input reports the NAN invalid-values type.
		assertThrows(IllegalIndexArgumentException.class, () -> EvaluationFunctionBaseTransformation.createAutoCorrelation(0));
		assertThrows(IllegalIndexArgumentException.class,
				() -> EvaluationFunctionBaseTransformation.createAutoCovariance(6).compute(series(1, 2, 3, 4, 5)));
		SeriesContainsInvalidValuesException missing = assertThrows(SeriesContainsInvalidValuesException.class,
				() -> EvaluationFunctionBaseTransformation.createPartialAutoCorrelation(1).compute(series(1, Double.NaN, 3)));
		assertEquals(SeriesContainsInvalidValuesException.InvalidValuesType.NAN, missing.getType());
	}
}
