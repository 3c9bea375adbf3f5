package com.solrevex.timeseriesanalysis.basetransformation.decomposition;

import com.solrevex.timeseriesanalysis.basetransformation.SeriesBaseTransformation;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;

/**
 * Decomposes each value series of a series into components. The result holds for each value
 * series {@code <name>} the series {@code <name>_Trend}, {@code <name>_Seasonal} and
 * {@code <name>_Remainder} over the same index.
 */
public interface SeriesDecomposition extends SeriesBaseTransformation<IRealValuesSeries<?>, IRealValuesSeries<?>> {

	/** The length of one season. */
	int getSeasonality();

	ClassicDecomposition.DecompositionMode getDecompositionMode();
}
