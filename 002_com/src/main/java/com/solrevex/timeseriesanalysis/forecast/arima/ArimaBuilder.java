/*
 * Builds an Arima by changing the fields of one instance created in the constructor, with fluent
 * setters that each return the builder for chaining.
 */
package com.solrevex.timeseriesanalysis.forecast.arima;

import java.io.Serializable;

public class ArimaBuilder<I extends Serializable> {

    private Arima<I> arima;

    /**
     * Defaults: one AR coefficient of 0.5, null MA coefficients and residuals, constant 0, d of 0,
     * horizon 1 and series name "Forecast". Any value not overridden stays in the built model.
     */
    public ArimaBuilder() {
        this.arima = new Arima<>();
        arima.setArCoefficients(new double[]{0.5});
        arima.setMaCoefficients(null);
        arima.setConstant(0d);
        arima.setD(0);
        arima.setForecastHorizon(1);
        arima.setForecastSeriesName("Forecast");
        arima.setResiduals(null);
    }

    public ArimaBuilder<I> arCoefficients(double[] arCoefficients) {
        arima.setArCoefficients(arCoefficients);
        return this;
    }

    public ArimaBuilder<I> maCoefficients(double[] maCoefficients) {
        arima.setMaCoefficients(maCoefficients);
        return this;
    }

    public ArimaBuilder<I> constant(double constant) {
        arima.setConstant(constant);
        return this;
    }

    public ArimaBuilder<I> d(int d) {
        arima.setD(d);
        return this;
    }

    public ArimaBuilder<I> residuals(double[] residuals) {
        arima.setResiduals(residuals);
        return this;
    }

    public ArimaBuilder<I> forecastHorizon(int forecastHorizon) {
        arima.setForecastHorizon(forecastHorizon);
        return this;
    }

    public ArimaBuilder<I> forecastSeriesName(String forecastSeriesName) {
        arima.setForecastSeriesName(forecastSeriesName);
        return this;
    }

    /**
     * Returns the same instance on every call, so setters used after build also change models
     * already returned.
     */
    public Arima<I> build() {
        return arima;
    }
}
