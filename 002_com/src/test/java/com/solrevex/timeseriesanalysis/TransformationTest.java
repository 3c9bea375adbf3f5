/*
 * Tests cumulative-sum and trapezoidal integration, including index spacing and NaN handling, and
 * normalization to mean 0 and standard deviation 1.
 */
package com.solrevex.timeseriesanalysis;

import static com.solrevex.timeseriesanalysis.TestSeries.assertValues;
import static com.solrevex.timeseriesanalysis.TestSeries.list;
import static com.solrevex.timeseriesanalysis.TestSeries.series;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.methods.transformation.Integrate;
import com.solrevex.timeseriesanalysis.methods.transformation.Integrate.IntegrationMethod;
import com.solrevex.timeseriesanalysis.methods.transformation.Normalization;

import org.junit.jupiter.api.Test;

class TransformationTest {

	@Test
	void integrationMethodsSumUpTheSeries() {
		// The index is 0, 1, 3 and the values are 1, 3, 5. A cumulative sum ignores spacing: 1, 4,
		// 9. The trapezoidal rule uses it: 0, then (1+3)/2·1 = 2, then 2 + (3+5)/2·2 = 10.
		IRealValuesSeries<?> series = SeriesBuilders.realValues().realIndex(list(0, 1, 3)).addRealValues(list(1, 3, 5))
				.build();
		assertValues(Integrate.createIntegration(false, IntegrationMethod.CUMULATIVE_SUM).compute(series).getValues(0),
				1, 4, 9);
		assertValues(Integrate.createIntegration(false, IntegrationMethod.TRAPEZOIDAL_RULE).compute(series).getValues(0),
				0, 2, 10);
		// With the first flag true, the NaN contributes nothing, giving 0 and 0. The final 4
		// equals (1+3)/2·2, a trapezoid from index 0 to index 2. Without the flag, the cumulative
		// sum stays NaN from the missing value onward.
		assertValues(Integrate.createIntegration(true, IntegrationMethod.getMethod("trapezoidal rule"))
				.compute(series(1, Double.NaN, 3)).getValues(0), 0, 0, 4);
		assertValues(Integrate.createIntegration(false, IntegrationMethod.CUMULATIVE_SUM)
				.compute(series(1, Double.NaN, 3)).getValues(0), 1, Double.NaN, Double.NaN);
		assertThrows(IllegalArgumentException.class, () -> IntegrationMethod.getMethod("simpson"));
	}

	@Test
	void normalizationGivesMeanZeroAndStandardDeviationOne() {
		// For 1, 2, 3 the mean is 2 and the squared deviations sum to 2. Only the n−1 divisor
		// gives a standard deviation of 1 and so ±1, because n would give about ±1.22. The NaN is
		// left in place.
		assertValues(Normalization.create().compute(series(1, 2, 3, Double.NaN)).getValues(0), -1, 0, 1, Double.NaN);
	}
}
