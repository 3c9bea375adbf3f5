package com.solrevex.timeseriesanalysis.basetransformation;

import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.ISeries;

/**
 * Transforms a series into a new series.
 *
 * @param <S>
 *            the type of the input series
 * @param <R>
 *            the type of the result series
 */
public interface SeriesBaseTransformation<S extends ISeries<?, ?>, R extends ISeries<?, ?>> {

	R compute(S series);
}
