/*
 * Declares the single step that turns an index dimension and its series values into a trained
 * UnivariateSeriesForecast; AbstractForecastTrainer implements it with input checks.
 */
package com.solrevex.timeseriesanalysis.forecast;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;

import java.io.Serializable;

public interface UnivariatesSeriesForecastTrainer<I extends Serializable, V extends Serializable> {

    UnivariateSeriesForecast<I, V> trainForecast(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues);
}
