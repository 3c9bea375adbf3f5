package com.solrevex.timeseriesanalysis.datamodel.series.interfaces;

import java.io.Serializable;

/**
 * A series with real values.
 *
 * @param <I>
 *            the type of the index values
 */
public interface IRealValuesSeries<I extends Serializable> extends ISeries<I, Double> {
}
