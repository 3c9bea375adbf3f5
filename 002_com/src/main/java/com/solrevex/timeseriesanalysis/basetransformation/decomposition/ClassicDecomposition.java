package com.solrevex.timeseriesanalysis.basetransformation.decomposition;

import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Classical decomposition. The trend is the centred moving average over one season (NaN where the
 * window does not fit, i.e. half a season at both ends). The seasonal component repeats the
 * average of the detrended values at each position of the season, normalized to sum 0 (additive)
 * or mean 1 (multiplicative). The remainder is what trend and seasonal component leave.
 */
public class ClassicDecomposition implements SeriesDecomposition {

	/** How the components combine to the series. */
	public enum DecompositionMode {
		/** series = trend + seasonal + remainder */
		ADDITIVE,
		/** series = trend * seasonal * remainder */
		MULTIPLICATIVE
	}

	public static final String TREND_POSTFIX = "_Trend";
	public static final String SEASONAL_POSTFIX = "_Seasonal";
	public static final String REMAINDER_POSTFIX = "_Remainder";

	private final DecompositionMode decompositionMode;

	private final int seasonality;

	/**
	 * @param decompositionMode
	 *            additive or multiplicative
	 * @param seasonality
	 *            the length of one season, at least 1
	 */
	public ClassicDecomposition(DecompositionMode decompositionMode, int seasonality) {
		if (decompositionMode == null) {
			throw new ArgumentIsNullException("decomposition mode");
		}
		if (seasonality <= 0) {
			throw new IllegalIndexArgumentException("seasonality", seasonality,
					IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
		}
		this.decompositionMode = decompositionMode;
		this.seasonality = seasonality;
	}

	@Override
	public IRealValuesSeries<?> compute(IRealValuesSeries<?> series) {
		if (series == null) {
			throw new ArgumentIsNullException("series");
		}
		if (series.getLength() < 2 * seasonality) {
			throw new IllegalArgumentException("Length of the series (" + series.getLength()
					+ ") has to be at least twice the seasonality (" + seasonality + ").");
		}
		return decompose(series);
	}

	private <I extends Serializable> IRealValuesSeries<I> decompose(IRealValuesSeries<I> series) {
		SeriesBuilder<IRealValuesSeries<I>> builder = SeriesBuilders.builder();
		builder.indexDimension(series.getIndexDimension());
		boolean additive = decompositionMode == DecompositionMode.ADDITIVE;
		int n = series.getLength();
		int halfWindow = seasonality / 2;
		for (SeriesValues<Double> seriesValues : series.getSeriesValuesList()) {
			double[] values = new double[n];
			double[] trend = new double[n];
			double[] detrended = new double[n];
			for (int i = 0; i < n; i++) {
				Double value = seriesValues.getValue(i);
				values[i] = value == null ? Double.NaN : value;
			}
			for (int i = 0; i < n; i++) {
				if (i < halfWindow || i >= n - halfWindow) {
					trend[i] = Double.NaN;
				} else if (seasonality % 2 == 1) {
					trend[i] = 0;
					for (int j = i - halfWindow; j <= i + halfWindow; j++) {
						trend[i] += values[j] / seasonality;
					}
				} else {
					// even season: 2 x m moving average, the two outer values weighted by one half
					trend[i] = (values[i - halfWindow] + values[i + halfWindow]) / (2 * seasonality);
					for (int j = i - halfWindow + 1; j < i + halfWindow; j++) {
						trend[i] += values[j] / seasonality;
					}
				}
				detrended[i] = additive ? values[i] - trend[i] : values[i] / trend[i];
			}
			double[] seasonalIndices = new double[seasonality];
			double indicesMean = 0;
			for (int s = 0; s < seasonality; s++) {
				double sum = 0;
				int count = 0;
				for (int i = s; i < n; i += seasonality) {
					if (Double.isFinite(detrended[i])) {
						sum += detrended[i];
						count++;
					}
				}
				seasonalIndices[s] = sum / count;
				indicesMean += seasonalIndices[s] / seasonality;
			}
			List<Double> trendList = new ArrayList<>();
			List<Double> seasonalList = new ArrayList<>();
			List<Double> remainderList = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				double seasonal = additive ? seasonalIndices[i % seasonality] - indicesMean
						: seasonalIndices[i % seasonality] / indicesMean;
				trendList.add(trend[i]);
				seasonalList.add(seasonal);
				remainderList.add(additive ? values[i] - trend[i] - seasonal : values[i] / (trend[i] * seasonal));
			}
			String name = seriesValues.getName();
			builder.addSeriesValues(new RealValues(trendList, false, name + TREND_POSTFIX))
					.addSeriesValues(new RealValues(seasonalList, false, name + SEASONAL_POSTFIX))
					.addSeriesValues(new RealValues(remainderList, false, name + REMAINDER_POSTFIX));
		}
		return builder.build();
	}

	@Override
	public int getSeasonality() {
		return seasonality;
	}

	@Override
	public DecompositionMode getDecompositionMode() {
		return decompositionMode;
	}
}
