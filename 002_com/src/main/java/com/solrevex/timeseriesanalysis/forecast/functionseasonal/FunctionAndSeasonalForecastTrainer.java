package com.solrevex.timeseriesanalysis.forecast.functionseasonal;

import com.solrevex.timeseriesanalysis.basetransformation.decomposition.SeriesDecomposition;
import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.feature.PolynomialFitCoefficients;
import com.solrevex.timeseriesanalysis.forecast.AbstractForecastTrainer;
import com.solrevex.timeseriesanalysis.forecast.UnivariateSeriesForecast;

import java.io.Serializable;

/**
 * This Trainer calculates a UnivariateSeriesForecast that can be represented as a function,
 * namely a polynomial function, and a seasonal component.
 * 
 * To calculate the forecast, the trend and seasonal component of the series are extracted with the help
 * of a {@link SeriesDecomposition}. A polynomial function is fit to the trend component with the aid of
 * {@link PolynomialFitCoefficients}. With help of {@link FunctionAndSeasonalForecastBuilder}
 * a forecast model is created from the polynomial function and the seasonal component. If no decomposition
 * is set, the polynomial function is fit to the original series.
 * 
 * In summary the following steps are performed:
 * 
 *   1. Decomposition of the series with the help of a {@link SeriesDecomposition} trainer
 *      if one is set.
 *   2. Fit a polynomial function to the appropriate part (the trend component, if decomposition is
 *      performed) of the series with the aid of {@link PolynomialFitCoefficients}, if one is set.
 *   3. Construct a forecast model with {@link FunctionAndSeasonalForecastBuilder}.
 * 
 * 
 *
 * @param <I>
 *        the type of the IndexDimension
 */
public class FunctionAndSeasonalForecastTrainer<I extends Serializable>
    extends
    AbstractForecastTrainer<I, Double> {

    /**
     * The decomposition trainer to extract the seasonal component if necessary.
     */
    private SeriesDecomposition decomposition;

    /**
     * Trainer for the polynomial function component. This is fit to the trend component, if
     * decomposition is performed, otherwise the original series is used.
     */
    private PolynomialFitCoefficients<I> polynomialFit;

    /**
     * Creates a FunctionAndSeasonalForecastTrainer without decomposition trainer and polynomial function.
     */
    public FunctionAndSeasonalForecastTrainer() {
        super();
        this.decomposition = null;
        this.polynomialFit = null;
    }

    /**
     * Creates a FunctionAndSeasonalForecastTrainer with the given {@code decomposition} trainer and
     * without polynomial function.
     * 
     * @param decomposition
     *        the decomposition trainer used to extract the trend and seasonal component
     */
    public FunctionAndSeasonalForecastTrainer(SeriesDecomposition decomposition) {
        super();
        if (decomposition == null) {
            throw new ArgumentIsNullException("decomposition");
        }
        this.decomposition = decomposition;
        this.polynomialFit = null;
    }

    /**
     * Creates a FunctionAndSeasonalForecastTrainer with no decomposition trainer and the specified
     * polynomial function. This equals to calculating a forecast without extracting the seasonal component.
     * 
     * @param polynomialFit
     *        the polynomial function fit for calculating the polynomial function component of the forecast
     */
    public FunctionAndSeasonalForecastTrainer(PolynomialFitCoefficients<I> polynomialFit) {
        super();
        if (polynomialFit == null) {
            throw new ArgumentIsNullException("polynomialFit");
        }
        this.decomposition = null;
        this.polynomialFit = polynomialFit;
    }

    /**
     * Creates a FunctionAndSeasonalForecastTrainer with the given {@code decomposition} and {@code polynomialFit}.
     * 
     * @param decomposition
     *        the decomposition trainer used to extract the trend component
     * @param polynomialFit
     *        the polynomial function fit for calculating the polynomial function component of the forecast
     */
    public FunctionAndSeasonalForecastTrainer(SeriesDecomposition decomposition,
            PolynomialFitCoefficients<I> polynomialFit) {
        super();
        if (decomposition == null) {
            throw new ArgumentIsNullException("decomposition");
        }
        if (polynomialFit == null) {
            throw new ArgumentIsNullException("polynomialFit");
        }
        this.decomposition = decomposition;
        this.polynomialFit = polynomialFit;
    }

    @Override
    protected UnivariateSeriesForecast<I, Double> createForecast(IndexDimension<I> indexDimension,
            SeriesValues<Double> seriesValues) {
        // Without decomposition, the input series itself is fitted as the trend. The cast requires
        // the values to be RealValues.
        RealValues trendSeries = (RealValues) seriesValues;
        RealValues seasonalComponent = null;
        FunctionAndSeasonalForecastBuilder<I> builder = new FunctionAndSeasonalForecastBuilder<>();

        if (decomposition != null) {
            // The decomposition trainer works on a whole series, so index and values are combined
            // into one series first.
            IRealValuesSeries<I> inputSeries = (IRealValuesSeries) SeriesBuilders
                    .fromIndexDimensionAndSeriesValues(indexDimension, seriesValues)
                    .indexDimension(indexDimension)
                    .addSeriesValues(seriesValues)
                    .build();
            // The result holds the components as series named after the input with the suffixes
            // "_Trend" and "_Seasonal".
            IRealValuesSeries<?> decomposedSeries = decomposition.compute(inputSeries);

            // extract trend component
            trendSeries = (RealValues) decomposedSeries.getSeriesValues(seriesValues.getName() + "_Trend");

            // extract seasonal component a_0, ..., a_{L-1} (L = seasonality)
            int seasonality = decomposition.getSeasonality();
            // The seasonal component repeats with period seasonality, so only the first full
            // period is kept. Position 0 of the series corresponds to seasonal index 0.
            seasonalComponent = (RealValues) decomposedSeries.getSeriesValues(seriesValues.getName() + "_Seasonal")
                    .getSubSeriesValues(0, seasonality);

            // The seasonal index of the last observation is (length - 1) % seasonality. For
            // example, length 10 and seasonality 4 give 1, so the forecast continues with index 2.
            builder.decompositionMode(decomposition.getDecompositionMode())
                .seasonalComponent(seasonalComponent, (decomposedSeries.getLength() - 1) % seasonality);
        }
        if (polynomialFit != null) {
            // This forces skipping on the caller's fit object, overriding its previous setting, so
            // invalid values in the trend are left out of the fit.
            polynomialFit.setSkipInvalidValues(true);
            try {
                polynomialFit.compute(indexDimension, trendSeries);
            } catch (SeriesContainsInvalidValuesException e) {
                // When only non-finite values remain, the exception is rethrown naming the trend
                // after decomposition. Every other case is rethrown unchanged.
                if (e.getType() == SeriesContainsInvalidValuesException.InvalidValuesType.ONLY_NON_FINITE) {
                    throw new SeriesContainsInvalidValuesException(
                            trendSeries.getName() + " after applying decomposition",
                            SeriesContainsInvalidValuesException.InvalidValuesType.ONLY_NON_FINITE);
                }
                throw e;
            }
            // Without a polynomial fit, no function is set, and build() fills in the neutral
            // constant for the mode.
            builder.seriesFunction(polynomialFit.getSeriesFunction());
        }

        // With neither decomposition nor fit, the result is an additive constant-0 forecast.
        return builder.build();
    }
}
