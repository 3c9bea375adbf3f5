package com.solrevex.timeseriesanalysis.datamodel.series.interfaces;

import java.time.Instant;

/**
 * A series with real values and a time index.
 */
public interface ITimeIndexRealValuesSeries extends IRealValuesSeries<Instant> {
}
