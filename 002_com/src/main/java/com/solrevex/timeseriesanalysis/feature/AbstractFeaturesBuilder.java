package com.solrevex.timeseriesanalysis.feature;

import java.io.Serializable;

/**
 * Basic implementation of a {@link FeaturesBuilder}.
 * 
 *
 * @param <I> The type of the index values
 * @param <V> The type of the series values
 */
public abstract class AbstractFeaturesBuilder<I extends Serializable, V extends Serializable> implements FeaturesBuilder<I, V> {

    protected SeriesValuesFeature<I, V> seriesValuesFeature = null;

    public AbstractFeaturesBuilder() {
        // Subclasses must assign seriesValuesFeature in reset(). It runs before their own field
        // initializers.
        this.reset();
    }

    @Override
    public FeaturesBuilder<I, V> skipInvalidValues() {
        seriesValuesFeature.setSkipInvalidValues(true);
        return this;
    }

    @Override
    public SeriesValuesFeature<I, V> build() {
        // Returns the same instance, not a copy. Later builder calls still change it until
        // reset().
        return seriesValuesFeature;
    }

}
