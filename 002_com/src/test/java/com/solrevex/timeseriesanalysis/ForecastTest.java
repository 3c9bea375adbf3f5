/*
 * Tests several univariate forecasters: default methods, trend plus seasonal fit, ARIMA with given
 * or trained coefficients, and Holt-Winters. It also checks their input and order checks. The
 * forecast helper trains on a series, sets the horizon and forecasts from the same data, while
 * some tests call a built forecaster's forecast directly. Expected values are derived from the
 * series each test constructs.
 */
package com.solrevex.timeseriesanalysis;

import static com.solrevex.timeseriesanalysis.TestSeries.assertValues;
import static com.solrevex.timeseriesanalysis.TestSeries.list;
import static com.solrevex.timeseriesanalysis.TestSeries.series;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrevex.timeseriesanalysis.basetransformation.decomposition.ClassicDecomposition;
import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.exception.WrongExecutionOrderException;
import com.solrevex.timeseriesanalysis.feature.PolynomialFitCoefficients;
import com.solrevex.timeseriesanalysis.forecast.UnivariateSeriesForecast;
import com.solrevex.timeseriesanalysis.forecast.UnivariatesSeriesForecastTrainer;
import com.solrevex.timeseriesanalysis.forecast.arima.ArimaBuilder;
import com.solrevex.timeseriesanalysis.forecast.arima.ArimaTrainerBuilder;
import com.solrevex.timeseriesanalysis.forecast.defaultforecast.DefaultForecastTrainer;
import com.solrevex.timeseriesanalysis.forecast.defaultforecast.DefaultForecastTrainer.Method;
import com.solrevex.timeseriesanalysis.forecast.functionseasonal.FunctionAndSeasonalForecastTrainer;
import com.solrevex.timeseriesanalysis.forecast.holtwinters.HoltWintersBuilder;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ForecastTest {

	/**
	 * The helper trains on the first value series, sets the horizon, and only then forecasts from
	 * that same index and values.
	 */
	private static <I extends Serializable> ISeries<I, Double> forecast(UnivariatesSeriesForecastTrainer<I, Double> trainer,
			IRealValuesSeries<I> series, int horizon) {
		UnivariateSeriesForecast<I, Double> forecast = trainer.trainForecast(series.getIndexDimension(),
				series.getSeriesValuesList().get(0));
		forecast.setForecastHorizon(horizon);
		return forecast.forecast(series.getIndexDimension(), series.getSeriesValuesList().get(0));
	}

	@Test
	void defaultForecastsRepeatTheValueOfTheirMethod() {
		// Values are 1, 2, 2, 3, 5. The last value is 5. The mean of the last three is (2+3+5)/3 =
		// 10/3. The median of {2, 3, 5} is 3. The mode of all five is 2. A window of 6 on five
		// values is expected to throw.
		IRealValuesSeries<Integer> series = series(1, 2, 2, 3, 5);
		assertValues(forecast(new DefaultForecastTrainer<>(), series, 3).getValues(0), 5, 5, 5);
		assertValues(forecast(new DefaultForecastTrainer<>(Method.MEAN_WINDOW, 3, false), series, 2).getValues(0), 10 / 3.0,
				10 / 3.0);
		assertValues(forecast(new DefaultForecastTrainer<>(Method.MEDIAN, 3, false), series, 1).getValues(0), 3);
		assertValues(forecast(new DefaultForecastTrainer<>(Method.MODE, 5, false), series, 1).getValues(0), 2);
		assertThrows(IllegalArgumentException.class,
				() -> forecast(new DefaultForecastTrainer<>(Method.MEAN_WINDOW, 6, false), series, 1));
	}

	@Test
	void functionAndSeasonalForecastContinuesTrendAndSeason() {
		// Values are 2t plus a four-step season. Continuing past t = 23 gives 48+1, 50−1, 52+2 and
		// 54−2, so 49, 49, 54 and 52, on index values 24 to 27.
		double[] season = { 1, -1, 2, -2 };
		double[] values = new double[24];
		double[] index = new double[24];
		for (int t = 0; t < 24; t++) {
			index[t] = t;
			values[t] = 2 * t + season[t % 4];
		}
		IRealValuesSeries<Double> series = (IRealValuesSeries<Double>) SeriesBuilders.realValues().realIndex(list(index))
				.addRealValues(list(values)).build();
		ISeries<Double, Double> result = forecast(new FunctionAndSeasonalForecastTrainer<>(
				new ClassicDecomposition(ClassicDecomposition.DecompositionMode.ADDITIVE, 4),
				new PolynomialFitCoefficients<>(1)), series, 4);
		assertValues(result.getIndexValues(), 24, 25, 26, 27);
		assertValues(result.getValues(0), 49, 49, 54, 52);
	}

	@Test
	void arimaWithGivenCoefficientsForecastsTheHorizon() {
		IRealValuesSeries<Integer> series = series(1, 2, 4, 7);
		// The trainer is a lambda that ignores the data and returns a fixed model. With d = 1 the
		// differences end in 3, AR 0.5 predicts 1.5 and then 0.75, giving 7+1.5 = 8.5 and 8.5+0.75
		// = 9.25. The second case matches x(t+1) = 1 + 0.5·x(t) starting from 7: 4.5, 3.25, 2.625.
		assertValues(forecast((index, values) -> new ArimaBuilder<Integer>().arCoefficients(new double[] { 0.5 })
				.d(1).forecastHorizon(2).build(), series, 2).getValues(0), 8.5, 9.25);
		assertValues(new ArimaBuilder<Integer>().constant(1).forecastHorizon(3).build()
				.forecast(series.getIndexDimension(), series.getSeriesValuesList().get(0)).getValues(0), 4.5, 3.25, 2.625);
	}

	@Test
	void arimaTrainedFromDataForecastsTowardsTheMean() {
		// The seed makes the AR(1) series with coefficient 0.6 around mean 10 repeatable. The
		// first forecast should be near 10 plus 0.6 times the last deviation. By step 50, 0.6⁴⁹
		// has made the deviation negligible, so the forecast is near 10.
		Random random = new Random(7);
		double[] values = new double[600];
		double deviation = 0;
		for (int t = 0; t < values.length; t++) {
			deviation = 0.6 * deviation + random.nextGaussian();
			values[t] = 10 + deviation;
		}
		ISeries<Integer, Double> result = forecast(new ArimaTrainerBuilder<Integer>().pdq(1, 0, 0).build(), series(values),
				50);
		assertEquals(10 + 0.6 * deviation, result.getValues(0).get(0), 0.3);
		assertEquals(10, result.getValues(0).get(49), 0.5);
	}

	@Test
	void holtWintersContinuesTrendAndSeason() {
		// A trend of 0.5 per step plus a period-4 season. At t = 40..43 this gives 10+20+3 = 33,
		// 10+20.5−1 = 29.5, 10+21−3 = 28 and 10+21.5+1 = 32.5. Three values with period 4 are
		// expected to throw.
		double[] season = { 3, -1, -3, 1 };
		double[] values = new double[40];
		for (int t = 0; t < values.length; t++) {
			values[t] = 10 + 0.5 * t + season[t % 4];
		}
		IRealValuesSeries<Integer> series = series(values);
		ISeries<Integer, Double> result = new HoltWintersBuilder<Integer>().period(4).forecastHorizon(4).build()
				.forecast(series.getIndexDimension(), series.getSeriesValuesList().get(0));
		assertClose(result.getValues(0), 33, 29.5, 28, 32.5);
		assertThrows(IllegalArgumentException.class, () -> new HoltWintersBuilder<Integer>().period(4).build()
				.forecast(series.getIndexDimension(), series(1, 2, 3).getSeriesValuesList().get(0)));
	}

	/**
	 * Only the first expected.length values are compared, each within 0.5, so extra forecast
	 * values are ignored.
	 */
	private static void assertClose(List<Double> actual, double... expected) {
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], actual.get(i), 0.5);
		}
	}

	@Test
	void invalidForecastInputIsRejected() {
		// The test expects rejection of NaN in ARIMA training data and a zero horizon. Setting
		// initial parameters before pdq must throw, so pdq has to be set first. An all-NaN series
		// must fail for the polynomial fit.
		assertThrows(SeriesContainsInvalidValuesException.class,
				() -> forecast(new ArimaTrainerBuilder<Integer>().build(), series(1, 2, Double.NaN, 4, 5, 6), 1));
		assertThrows(WrongExecutionOrderException.class,
				() -> new ArimaTrainerBuilder<Integer>().initialParameter(new double[] { 0.1, 0 }).pdq(2, 0, 0));
		assertThrows(IllegalIndexArgumentException.class, () -> new ArimaBuilder<Integer>().forecastHorizon(0));
		assertThrows(SeriesContainsInvalidValuesException.class,
				() -> forecast(new FunctionAndSeasonalForecastTrainer<>(new PolynomialFitCoefficients<>(1)),
						(IRealValuesSeries<Double>) SeriesBuilders.realValues().realIndex(list(0, 1))
								.addRealValues(list(Double.NaN, Double.NaN)).build(),
						1));
	}
}
