package com.solrevex.timeseriesanalysis.forecast.defaultforecast;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;
import com.solrevex.timeseriesanalysis.feature.DescriptiveFeatures;
import com.solrevex.timeseriesanalysis.feature.FeaturesBuilder;
import com.solrevex.timeseriesanalysis.feature.Mode;
import com.solrevex.timeseriesanalysis.feature.SeriesValuesFeature;
import com.solrevex.timeseriesanalysis.forecast.AbstractForecastTrainer;
import com.solrevex.timeseriesanalysis.forecast.UnivariateSeriesForecast;
import com.solrevex.timeseriesanalysis.window.ArrayIndicesWindow;

import java.io.Serializable;
import java.util.Arrays;

import shadow.apache.commons.math3.util.Pair;

/**
 * Trainer for a {@link DefaultForecast}. The used method for forecasting can be specified with the 
 * constructor. For instance, one can choose to only use the last value or the mean in a specified window.
 * Invalid values can be skipped for the window based methods.
 * 
 *
 * @param <I> the type of the IndexDimension
 * @param <V> the type of the SeriesValues
 */
public class DefaultForecastTrainer<I extends Serializable, V extends Serializable> extends AbstractForecastTrainer<I, V> {

    /**
     * Enum for the methods to compute this default forecast.
     * 
     *
     */
    public enum Method {
        /**
         * These texts are what toString returns and what getMethod matches against. Renaming one
         * changes which input text is accepted.
         */
        LAST_VALUE("last value"),
        MEAN_WINDOW("mean in window"),
        MEDIAN("median in window"),
        MODE("mode in window");

        private String text;

        private Method(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Returns the Method with the given text.
         * 
         * @param text
         *        the method to get the Method for
         * @return the corresponding method for text.
         * @throws IllegalArgumentException
         *             if no Method could be found matching
         *
         */
        public Method getMethod(String text) {
            // The match is exact and case-sensitive against the display text, not the constant
            // name. A null text throws a NullPointerException at equals.
            for (Method method : Method.values()) {
                if (text.equals(method.text)) {
                    return method;
                }
            }
            // Arrays.toString uses toString, so the message lists the display texts, which are
            // exactly the accepted inputs.
            throw new IllegalArgumentException("Provided text (" + text
                    + ") does not match with a method. Allowed texts are: " + Arrays.toString(Method.values()));
        }
    }

    /**
     * The method for forecasting
     */
    private Method method;

    /**
     * The history length, has to be 1 when method is Method.LAST_VALUE.
     */
    private int historyLength;

    /**
     * Indicates if invalid values should be skipped.
     */
    private boolean skipInvalidValues;

    /**
     * Creates a DefaultForecastTrainer which uses {@link Method#LAST_VALUE}. The history length
     * for calculating the forecast is 1.
     */
    public DefaultForecastTrainer() {
        this.method = Method.LAST_VALUE;
        historyLength = 1;
        skipInvalidValues = false;
    }

    /**
     * Creates a DefaultForecastTrainer with the given {@code method} to calculate the forecast. The 
     * history length has to be greater than 0. If the length equals 1 but the method is not 
     * {@link Method#LAST_VALUE}, only this last value with consideration of skipInvalidValues is used to 
     * calculate the forecast.
     * 
     * @param method
     *        the method to calculate the forecast
     * @param historyLength
     *        the length of the history for calculating the forecast, has to be greater than 0
     *        and has to be 1 when method is {@link Method#LAST_VALUE}.
     * @param skipInvalidValues
     *        indicates if invalid values should be skipped
     * @throws IllegalIndexArgumentException
     *         if {@code historyLength} is less or equal to 0.
     * @throws IllegalArgumentException
     *        if {@code method} equals {@link Method#LAST_VALUE} and {@code historyLength} is not 1
     *        or {@code skipInvalidValues} is {@code true}.
     */
    public DefaultForecastTrainer(Method method, int historyLength, boolean skipInvalidValues) {
        super();
        // Checked before the method-specific rules, so zero or negative lengths fail with the
        // index exception for every method.
        if (historyLength <= 0) {
            throw new IllegalIndexArgumentException("history length", historyLength,
                    IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
        }
        // LAST_VALUE only ever reads the final element. A longer history or skipping would have no
        // effect, so both are rejected instead of silently ignored.
        if (method == Method.LAST_VALUE) {
            if (historyLength != 1) {
                throw new IllegalArgumentException(
                        "For method = " + Method.LAST_VALUE.toString() + " the history length has to be 1, but was: " + historyLength);
            }
            if (skipInvalidValues) {
                throw new IllegalArgumentException(
                        "For method = " + Method.LAST_VALUE.toString() + " skipInvalidValues has to be false, but was: " + skipInvalidValues);
            }
        }
        this.method = method;
        this.historyLength = historyLength;
        this.skipInvalidValues = skipInvalidValues;
    }

    @Override
    protected UnivariateSeriesForecast<I, V> createForecast(IndexDimension<I> indexDimension,
            SeriesValues<V> seriesValues) {
        // A series shorter than the history would give a negative window start. Equal length is
        // allowed and uses the whole series.
        if (seriesValues.getLength() < historyLength) {
            throw new IllegalArgumentException("Length of " + seriesValues.getName() + " ("
                    + seriesValues.getLength() + ") is smaller than history length (" + historyLength + ").");
        }

        return new DefaultForecast<>(getForecastValue(indexDimension, seriesValues), method, historyLength);
    }

    /**
     * Returns the forecast value.
     * 
     * @param indexDimension
     *        the index dimension of {@code seriesValues}, necessary for calculating some of the
     *        methods of {@link #method}
     * @param seriesValues
     *        the series values to calculate the forecast value for
     * @return the forecasted value
     */
    private V getForecastValue(IndexDimension<I> indexDimension, SeriesValues<V> seriesValues) {
        if (method == Method.LAST_VALUE) {
            // The last element is returned as is, even when it is missing or invalid. The
            // constructor forbids skipping for this method.
            return seriesValues.getValue(seriesValues.getLength() - 1);
        }

        // The window bounds are length - historyLength and length. For example, length 10 with
        // history 3 gives bounds 7 and 10, covering the last three values.
        ArrayIndicesWindow<?> window = new ArrayIndicesWindow<>(seriesValues.getLength() - historyLength,
                seriesValues.getLength());

        FeaturesBuilder<I, V> builder = null;
        if (method == Method.MODE) {
            // MODE has no values-type check. MEAN_WINDOW and MEDIAN are restricted to REAL below.
            builder = new Mode.ModeBuilder<>();
        }
        if (method == Method.MEAN_WINDOW || method == Method.MEDIAN) {
            if (seriesValues.getValuesType() != SeriesBuilder.ValuesType.REAL) {
                throw new IllegalArgumentException(
                        "ValuesType: " + seriesValues.getValuesType().toString() + ", is not supported for method: " + method.toString());
            }
            DescriptiveFeatures.DescripitveFeaturesBuilder<I> descriptiveFeatures = new DescriptiveFeatures.DescripitveFeaturesBuilder<>();
            if (method == Method.MEAN_WINDOW) {
                descriptiveFeatures.enableFeature(DescriptiveFeatures.Feature.MEAN);
            }
            if (method == Method.MEDIAN) {
                descriptiveFeatures.enableFeature(DescriptiveFeatures.Feature.MEDIAN);
            }
            // The descriptive builder is retyped through a raw type to fit the generic V. This is
            // only consistent because the REAL check above has already passed.
            builder = (FeaturesBuilder<I, V>) (FeaturesBuilder) descriptiveFeatures;
        }
        if (builder == null) {
            // This is reached only for a Method constant that none of the branches above handles.
            throw new IllegalArgumentException("Method not supported: " + method.toString());
        }
        if (skipInvalidValues) {
            // Skipping has to be set on the builder before build(); the built feature is fixed.
            builder.skipInvalidValues();
        }
        SeriesValuesFeature<I, V> feature = builder.build();
        feature.compute(indexDimension, window.getWindowedSeriesValues(seriesValues));

        // Exactly one feature is enabled, so exactly one result is expected. The forecast is read
        // from the first entry.
        if (feature.getComputedSeriesFeatures().size() != 1) {
            throw new IllegalStateException("Calculated number of features != 1 (was "
                    + feature.getComputedSeriesFeatures().size() + ") for retrieving the forecast value.");
        }

        // Each computed feature is a Pair, and its value part is the forecast value.
        return (V) ((Pair) feature.getComputedSeriesFeatures().get(0)).getValue();
    }

    @Override
    protected boolean checkEquidistantIndexDimension() {
        // The base-class checks are disabled. Non-equidistant indices and missing or invalid
        // values are passed through, and they are handled only by skipInvalidValues or the feature
        // computation.
        return false;
    }

    @Override
    protected boolean checkMissingValues() {
        return false;
    }

    @Override
    protected boolean checkInvalidValues() {
        return false;
    }
}
