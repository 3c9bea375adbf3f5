/*
 * A trained forecast that takes an index dimension and its values and returns the forecast as an
 * ISeries. It also carries a name and a settable forecast horizon.
 */
package com.solrevex.timeseriesanalysis.forecast;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

import java.io.Serializable;

public interface UnivariateSeriesForecast<I extends Serializable, V extends Serializable> {

    String getName();

    ISeries<I, V> forecast(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues);

    void setForecastHorizon(int forecastHorizon);

    int getForecastHorizon();
}
