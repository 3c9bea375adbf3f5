package com.solrevex.timeseriesanalysis.feature;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shadow.apache.commons.math3.util.Pair;

/**
 * The most frequent value of the series values; of equally frequent values the one that reaches
 * that frequency first. Skipped invalid values are missing and non-finite values. The feature value has the type
 * of the series values (a String for nominal values), whatever the pair's declared type.
 *
 * @param <I>
 *            the type of the index values
 * @param <V>
 *            the type of the values
 */
public class Mode<I extends Serializable, V extends Serializable> extends AbstractSeriesValuesFeature<I, V> {

	public static final String FEATURE_NAME = "mode";

	/**
	 * Builder for {@link Mode}.
	 *
	 * @param <T>
	 *            the type of the index values
	 * @param <U>
	 *            the type of the values
	 */
	public static class ModeBuilder<T extends Serializable, U extends Serializable> extends AbstractFeaturesBuilder<T, U> {

		@Override
		public ModeBuilder<T, U> reset() {
			seriesValuesFeature = new Mode<>();
			return this;
		}
	}

	protected Mode() {
	}

	@Override
	public String getName() {
		return FEATURE_NAME;
	}

	@Override
	public String[] getFeatureNames() {
		return new String[] { FEATURE_NAME };
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected List<Pair<String, Double>> computeSeriesFeatures(IndexDimension<I> indexDimension,
			SeriesValues<V> seriesValues) {
		Map<V, Integer> counts = new LinkedHashMap<>();
		V mode = null;
		int modeCount = 0;
		for (V value : seriesValues.getValues()) {
			if (skipInvalidValues && (value == null || value instanceof Double && !Double.isFinite((Double) value))) {
				continue;
			}
			int count = counts.merge(value, 1, Integer::sum);
			if (count > modeCount) {
				mode = value;
				modeCount = count;
			}
		}
		List<Pair<String, Double>> features = new ArrayList<>();
		features.add((Pair) new Pair<>(FEATURE_NAME, mode));
		return features;
	}
}
