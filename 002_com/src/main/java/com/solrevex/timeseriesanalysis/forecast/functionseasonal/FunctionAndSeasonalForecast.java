package com.solrevex.timeseriesanalysis.forecast.functionseasonal;

import com.solrevex.timeseriesanalysis.basetransformation.decomposition.ClassicDecomposition;
import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.TimeValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.forecast.ForecastModel;
import com.solrevex.timeseriesanalysis.functions.SeriesFunction;
import com.solrevex.timeseriesanalysis.methods.arithmetik.SeriesArithmetik;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * UnivariateSeriesForecast which calculates the forecast as sum (additive) or product (multiplicative) of a
 * real function and a real seasonal component. Here function means something like a polynomial function.
 * 
 *
 * @param <I>
 *        the type of the IndexDimension
 */
public class FunctionAndSeasonalForecast<I extends Serializable> extends ForecastModel<I, Double> {
    private static final long serialVersionUID = 9063810657346244694L;

    /**
     * The decompositionMode.
     */
    private ClassicDecomposition.DecompositionMode decompositionMode;

    /**
     * The function used to calculate the forecast.
     */
    private SeriesFunction<I, Double> function;

    /**
     * The seasonal component of the forecast.
     */
    private RealValues seasonalComponent;

    /**
     * The seasonality of {@link #seasonalComponent}.
     */
    private int seasonality;

    /**
     * The last index of the seasonal component, where the seasonal component at this index corresponds
     * to the last value in series used for calculating this forecast.
     */
    private int lastSeasonalIndex;

    /**
     * Creates a FunctionAndSeasonalForecast.
     */
    protected FunctionAndSeasonalForecast() {
        // Additive is the default. FunctionAndSeasonalForecastBuilder sets the mode again
        // explicitly.
        this.decompositionMode = ClassicDecomposition.DecompositionMode.ADDITIVE;
    }

    @Override
    public String getName() {
        return "Function and Seasonal Component Forecast";
    }

    @Override
    protected SeriesValues<Double> forecastValues(IndexDimension<I> indexDimension,
            SeriesValues<Double> seriesValues, String forecastSeriesName) {
        // Future index values are generated from the existing index, which needs REAL or TIME
        // indices. A DEFAULT index is rejected up front.
        if (indexDimension.getIndexType() == SeriesBuilder.IndexType.DEFAULT) {
            throw new IllegalArgumentException(
                    getName() + " forecast for a default IndexDimension is not supported.");
        }

        // The function is evaluated at the future index values, not at positions, so the trend
        // continues along the real or time axis.
        IndexDimension<I> futureIndexDimension = generateFutureIndexDimension(indexDimension);
        SeriesValues<Double> functionForecast = function.evaluate(futureIndexDimension, "function forecast");
        // The seasonal part has the same length as the future index, so the two series line up
        // element by element in the add or multiply step.
        SeriesValues<Double> seasonalForecast = seasonalForecast(futureIndexDimension.getLength());

        SeriesValues<Double> result = null;
        // Every mode other than ADDITIVE is treated as multiplicative.
        if (decompositionMode == ClassicDecomposition.DecompositionMode.ADDITIVE) {
            result = SeriesArithmetik.add(functionForecast, seasonalForecast);
        } else {
            result = SeriesArithmetik.multiply(functionForecast, seasonalForecast);
        }

        result.setName(forecastSeriesName);
        return result;
    }

    /**
     * Returns the seasonal forecast for {@code length} values.
     * 
     * @param length
     *        the length of the seasonal forecast
     * @return a seasonal forecast
     */
    private SeriesValues<Double> seasonalForecast(int length) {
        List<Double> values = new ArrayList<>();

        for (int i = 0; i < length; ++i) {
            // The cycle resumes right after the last observed season. For example, seasonality 4
            // and lastSeasonalIndex 2 give indices 3, 0, 1, 2, 3, ... seasonality is at least 1
            // once setSeasonalComponent has run; before that it is 0, and the modulo would divide
            // by zero.
            int seasonalIndex = (i + lastSeasonalIndex + 1) % seasonality;
            values.add(seasonalComponent.getValue(seasonalIndex));
        }

        return new RealValues(values, false, "seaonsal forecast");
    }

    /**
     * Returns the index dimension for calculating the forecasted values.
     * 
     * @param indexDimension
     *        the original index dimension
     * @return the new index dimension
     */
    private IndexDimension<I> generateFutureIndexDimension(IndexDimension<I> indexDimension) {
        if (indexDimension.getIndexType() == SeriesBuilder.IndexType.REAL) {
            // The cast goes through raw types because the concrete index type only becomes known
            // from getIndexType. The new dimension keeps the name of the original index.
            return (IndexDimension<I>) (IndexDimension) new RealValues(
                    (List) getIndexValuesForForecastedValues(indexDimension, forecastHorizon), true,
                    indexDimension.getName());
        } else if (indexDimension.getIndexType() == SeriesBuilder.IndexType.TIME) {
            return (IndexDimension<I>) (IndexDimension) new TimeValues(
                    (List) getIndexValuesForForecastedValues(indexDimension, forecastHorizon), true,
                    indexDimension.getName());
        } else {
            // Only REAL and TIME indices can be extended into future index values.
            throw new IllegalArgumentException("indexDimension is of type " + indexDimension.getIndexType().toString()
                    + ". This is not supported.");
        }
        
    }

    /**
     * Returns a copy of FunctionAndSeasonalForecast.
     * 
     * @return a copy of this forecast
     */
    @Override
    public FunctionAndSeasonalForecast<I> copy() {
        // The function and seasonal component are copied through their own copy methods.
        // Seasonality is recomputed by setSeasonalComponent rather than copied.
        FunctionAndSeasonalForecast<I> copy = new FunctionAndSeasonalForecast<>();
        copy.setForecastHorizon(forecastHorizon);
        copy.setForecastSeriesName(forecastSeriesName);
        copy.setDecompositionMode(decompositionMode);
        copy.setFunction(function.copy());
        copy.setSeasonalComponent(seasonalComponent.copy(), lastSeasonalIndex);
        return copy;
    }

    protected void setDecompositionMode(ClassicDecomposition.DecompositionMode decompositionMode) {
        this.decompositionMode = decompositionMode;
    }

    protected void setFunction(SeriesFunction<I, Double> function) {
        if (function == null) {
            throw new ArgumentIsNullException("series function");
        }

        this.function = function;
    }

    /**
     * Sets the seasonal component. Note that the seasonal component array is interpreted to be ordered 
     * by increasing time.
     * 
     * @param seasonalComponent
     *        the seasonal component
     * @param lastSeasonalIndex
     *        the last seasonal index occurring in the seasonal component for the last value of a
     *        series where the forecast is based on.
     */
    protected void setSeasonalComponent(RealValues seasonalComponent, int lastSeasonalIndex) {
        if (seasonalComponent == null) {
            throw new ArgumentIsNullException("seasonal component");
        }
        // The valid range is 0 to length - 1, so an empty seasonal component is always rejected,
        // even with index 0.
        if (lastSeasonalIndex < 0) {
            throw new IllegalIndexArgumentException("last index in seasonal component", lastSeasonalIndex,
                    IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
        }
        if (lastSeasonalIndex >= seasonalComponent.getLength()) {
            throw new IllegalArgumentException("Provided last index in seasonal component (" + lastSeasonalIndex
                    + ") is larger than the indices in the seasonal component [0, ..., "
                    + (seasonalComponent.getLength() - 1) + "].");
        }

        // Seasonality is always derived from the component length and is never set independently.
        this.seasonality = seasonalComponent.getLength();
        this.seasonalComponent = seasonalComponent;
        this.lastSeasonalIndex = lastSeasonalIndex;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Function and Seasonal Component Forecast Model.\n");
        builder.append("Function: ").append(function).append("\n");
        builder.append("Seasonal Component (seasonality: ").append(seasonality)
               .append(", decomposition mode: ").append(decompositionMode)
               .append(", last index in seasonal component: ").append(lastSeasonalIndex)
               .append(" )\n")
               .append(seasonalComponent);
        return builder.toString();
    }

    /**
     * Returns the decomposition mode of this forecast.
     * 
     * @return the decomposition mode
     */
    public ClassicDecomposition.DecompositionMode getDecompositionMode() {
        return decompositionMode;
    }

    /**
     * Returns the functional component of this forecast.
     * 
     * @return the function
     */
    public SeriesFunction<I, Double> getFunction() {
        return function;
    }

    /**
     * Returns the seasonal component of this forecast.
     * 
     * @return the seasonal component
     */
    public RealValues getSeasonalComponent() {
        return seasonalComponent;
    }

    /**
     * Returns the used seasonality {@code k} for the {@link #seasonalComponent}.
     * 
     * @return the seasonality of the seasonal component
     */
    public int getSeasonality() {
        return seasonality;
    }

    /**
     * Returns the last seasonal index of the seasonal component at which this forecast is based on.
     *  
     * @return the last index of the seasonal component for this forecast
     */
    public int getLastSeasonalIndex() {
        return lastSeasonalIndex;
    }

}
