/*
 * Validates an index dimension and its series values before passing them to a subclass that builds
 * the actual forecast. trainForecast is a template method. It always rejects nulls. It runs the
 * equidistance, missing-value and invalid-value checks only when the matching hook returns true.
 * It then delegates to createForecast.
 */
package com.solrevex.timeseriesanalysis.forecast;

import com.solrevex.timeseriesanalysis.datamodel.dimension.NominalValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.io.Serializable;

public abstract class AbstractForecastTrainer<I extends Serializable, V extends Serializable> implements UnivariatesSeriesForecastTrainer<I, V> {

    @Override
    public UnivariateSeriesForecast<I, V> trainForecast(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues) {
        // Null checks come first because every later check calls methods on both arguments.
        if (indexDimension == null) {
            throw new ArgumentIsNullException("index dimension");
        }
        if (seriesValues == null) {
            throw new ArgumentIsNullException("series values");
        }
        if (checkEquidistantIndexDimension() && !indexDimension.isEquidistant()) {
            throw new IllegalArgumentException("Provided index dimension " + indexDimension.getName() + " is not equidistant");
        }
        // Missing values are reported with the NAN kind, whatever the value type of the series.
        if (checkMissingValues() && seriesValues.hasMissingValues()) {
            throw new SeriesContainsInvalidValuesException(seriesValues.getName(), SeriesContainsInvalidValuesException.InvalidValuesType.NAN);
        }
        // Only RealValues (infinite entries) and NominalValues (empty strings) are inspected here;
        // any other SeriesValues type passes this check.
        if (checkInvalidValues()) {
            if (seriesValues instanceof RealValues && ((RealValues) seriesValues).hasInfiniteValues()) {
                throw new SeriesContainsInvalidValuesException(seriesValues.getName(), SeriesContainsInvalidValuesException.InvalidValuesType.INFINITE);
            } else if (seriesValues instanceof NominalValues && ((NominalValues) seriesValues).hasEmptyValues()) {
                throw new SeriesContainsInvalidValuesException(seriesValues.getName(), SeriesContainsInvalidValuesException.InvalidValuesType.EMPTY_STRINGS);
            }
        }

        return createForecast(indexDimension, seriesValues);
    }

    /**
     * Called only after every enabled check has passed, so implementations can rely on non-null
     * arguments and on whatever checks their hooks switch on.
     */
    protected abstract UnivariateSeriesForecast<I, V> createForecast(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues);

    /**
     * Each hook returns false here, so a subclass must override it to turn the matching check on.
     */
    protected boolean checkEquidistantIndexDimension() {
        return false;
    }

    protected boolean checkMissingValues() {
        return false;
    }

    protected boolean checkInvalidValues() {
        return false;
    }
}
