package com.solrevex.timeseriesanalysis.forecast.defaultforecast;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.forecast.ForecastModel;
import com.solrevex.timeseriesanalysis.tools.SeriesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Calculates a default forecast. The forecast value can be retrieved with the method 
 * {@link DefaultForecast#getForecastValue()}.
 * 
 *
 * @param <I> the type of the IndexDimension
 * @param <V> the type of the SeriesValues
 */
public class DefaultForecast<I extends Serializable, V extends Serializable> extends ForecastModel<I, V> {
    private static final long serialVersionUID = -2852051865591729230L;

    /**
     * The forecasted value.
     */
    private V forecastValue;

    /**
     * The method to calculate the forecast value.
     */
    private DefaultForecastTrainer.Method method;

    /**
     * The history length for calculating the forecast value.
     */
    private int historyLength;

    /**
     * Creates a DefaultForecast.
     * 
     * @param forecastValue
     *        the forecasted value
     * @param method
     *        the method to calculate the forecast
     * @param historyLength
     *        the history length for calculating the forecast value
     */
    protected DefaultForecast(V forecastValue, DefaultForecastTrainer.Method method, int historyLength) {
        this.forecastValue = forecastValue;
        this.method = method;
        this.historyLength = historyLength;
    }

    @Override
    public String getName() {
        return "Default Forecast Model";
    }

    @Override
    protected SeriesValues<V> forecastValues(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues,
            String forecastSeriesName) {
        // The single stored value is repeated forecastHorizon times, so the forecast is flat. The
        // input index and values are not read here, apart from their values type. A horizon of 0
        // gives an empty series.
        List<V> result = new ArrayList<V>();
        for (int i = 0; i < forecastHorizon; i++) {
            result.add(forecastValue);
        }

        // The values type is taken from the input series, so the forecast series has the same type
        // as the series it continues.
        return SeriesUtils.createSeriesValues(result, seriesValues.getValuesType(), forecastSeriesName);
    }

    /**
     * Returns the forecast value.
     * 
     * @return the forecast value
     */
    public V getForecastValue() {
        return forecastValue;
    }

    /**
     * Returns the used method to compute this forecast.
     * 
     * @return the method used to compute this forecast
     */
    public DefaultForecastTrainer.Method getMethod() {
        return method;
    }

    /**
     * Returns the used history length to calculate the {@link #forecastValue}.
     * 
     * @return the history length used to calculate the forecastValue
     */
    public int getHistoryLength() {
        return historyLength;
    }

    @Override
    public String toString() {
        return "DefaultForecastModel [forecastValue=" + forecastValue.toString() + ", method="
                + method.toString() + ", historyLength=" + historyLength + "]";
    }

    @Override
    public DefaultForecast<I, V> copy() {
        // The copy shares the same forecastValue instance rather than duplicating it.
        return new DefaultForecast<I, V>(forecastValue, method, historyLength);
    }

}
