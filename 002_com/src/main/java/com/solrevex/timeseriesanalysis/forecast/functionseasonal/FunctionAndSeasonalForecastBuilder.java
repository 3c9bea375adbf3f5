package com.solrevex.timeseriesanalysis.forecast.functionseasonal;

import com.solrevex.timeseriesanalysis.basetransformation.decomposition.ClassicDecomposition;
import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.functions.PolynomialSeriesFunction;
import com.solrevex.timeseriesanalysis.functions.SeriesFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Builder for a {@link FunctionAndSeasonalForecast}.
 * 
 *
 * @param <I>
 *        the type of the index
 */
public class FunctionAndSeasonalForecastBuilder<I extends Serializable> {

    /**
     * build() returns this same instance. Builder calls made after build() therefore change an
     * already returned forecast.
     */
    private FunctionAndSeasonalForecast<I> forecast;

    /**
     * Creates a default FunctionAndSeasonalForecastBuilder.
     */
    public FunctionAndSeasonalForecastBuilder() {
        // The defaults are additive mode, a horizon of 1 and the name "Forecast". Function and
        // seasonal component stay unset until build().
        this.forecast = new FunctionAndSeasonalForecast<>();
        forecast.setDecompositionMode(ClassicDecomposition.DecompositionMode.ADDITIVE);
        forecast.setForecastHorizon(1);
        forecast.setForecastSeriesName("Forecast");
    }

    /**
     * Sets the {@code decompostionMode} for this forecast.
     * 
     * @param decompositionMode
     *        the decomposition mode
     * @return this builder
     */
    public FunctionAndSeasonalForecastBuilder<I> decompositionMode(ClassicDecomposition.DecompositionMode decompositionMode) {
        forecast.setDecompositionMode(decompositionMode);
        return this;
    }

    /**
     * Sets the {@code seriesFunction} for the function component of the forecast.
     * 
     * @param seriesFunction
     *        the function for the forecast
     * @return this builder
     */
    public FunctionAndSeasonalForecastBuilder<I> seriesFunction(SeriesFunction<I, Double> seriesFunction) {
        forecast.setFunction(seriesFunction);
        return this;
    }

    /**
     * Sets the {@code seasonalComponent} for the forecast. The {@code lastSeasonalIndex} is the index of
     * the last seasonal index occurring in the seasonal component for the last value of a series where
     * the forecast is based on. Note that the seasonal component array is interpreted to be ordered by
     * increasing time.
     * 
     * @param seasonalComponent
     *        the seasonal component
     * @param lastSeasonalIndex
     *        the last seasonal index occurring in the seasonal component for the last value of
     *        a series where the forecast is based on.
     * @return this builder
     */
    public FunctionAndSeasonalForecastBuilder<I> seasonalComponent(RealValues seasonalComponent,
            int lastSeasonalIndex) {
        forecast.setSeasonalComponent(seasonalComponent, lastSeasonalIndex);
        return this;
    }

    /**
     * Sets the {@code seasonalComponent} for the forecast. The last seasonal index is set to the last
     * index of the seasonal component. the seasonal component array is interpreted to be ordered by
     * increasing time. Note that this is equivalent to:
     * <code>seasonalComponent(seasonalComponent, seasonalComponent.getLength()-1);</code>
     * 
     * @param seasonalComponent
     *        the seasonal component
     * @return this builder
     */
    public FunctionAndSeasonalForecastBuilder<I> seasonalComponent(RealValues seasonalComponent) {
        // Using length - 1 means the series is taken to end on the last seasonal entry, so the
        // forecast starts again at seasonal index 0.
        return seasonalComponent(seasonalComponent, seasonalComponent.getLength() - 1);
    }

    /**
     * Sets the forecast horizon, i.e. the number of values forecasted.
     * 
     * @param forecastHorizon
     *        the forecast horizon
     * @return this builder
     */
    public FunctionAndSeasonalForecastBuilder<I> forecastHorizon(int forecastHorizon) {
        forecast.setForecastHorizon(forecastHorizon);
        return this;
    }

    /**
     * Sets the name for the forecast series.
     * 
     * @param forecastSeriesName
     *        the name of the forecasted series
     * @return this builder
     */
    public FunctionAndSeasonalForecastBuilder<I> forecastSeriesName(String forecastSeriesName) {
        forecast.setForecastSeriesName(forecastSeriesName);
        return this;
    }

    /**
     * Returns the built FunctionAndSeasonalForecast.
     * 
     * @return a FunctionAndSeasonalForecast
     */
    public FunctionAndSeasonalForecast<I> build() {
        // This is the neutral element of the chosen mode: 0 for addition, 1 for multiplication. A
        // missing component then leaves the other unchanged; for example, multiplicative f(x) * 1
        // = f(x).
        double value = 0d;
        String valueString = "0";
        if (forecast.getDecompositionMode() == ClassicDecomposition.DecompositionMode.MULTIPLICATIVE) {
            value = 1d;
            valueString = "1";
        }
        // The defaults are chosen only here, so the decomposition mode in effect at build time
        // decides whether the constant is 0 or 1.
        if (forecast.getFunction() == null) {
            forecast.setFunction(new PolynomialSeriesFunction<>(new double[] { value }, "Constant " + valueString));
        }
        if (forecast.getSeasonalComponent() == null) {
            List<Double> values = new ArrayList<>();
            values.add(value);
            // A length-1 component with last index 0 maps every step to index 0, since (i + 1) % 1
            // = 0.
            forecast.setSeasonalComponent(
                    new RealValues(values, false, "Constant seasonal " + valueString + ", length 1"), 0);
        }
        return forecast;
    }
}
