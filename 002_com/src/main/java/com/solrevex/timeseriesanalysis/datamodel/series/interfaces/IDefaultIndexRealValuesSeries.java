package com.solrevex.timeseriesanalysis.datamodel.series.interfaces;

/**
 * A series with real values and the default index 0, ..., length - 1.
 */
public interface IDefaultIndexRealValuesSeries extends IRealValuesSeries<Integer> {
}
