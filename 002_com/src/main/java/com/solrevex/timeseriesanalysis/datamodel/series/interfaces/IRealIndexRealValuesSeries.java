package com.solrevex.timeseriesanalysis.datamodel.series.interfaces;

/**
 * A series with real values and a real index.
 */
public interface IRealIndexRealValuesSeries extends IRealValuesSeries<Double> {
}
