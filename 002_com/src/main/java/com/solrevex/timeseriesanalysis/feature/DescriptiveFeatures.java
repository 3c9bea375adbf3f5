package com.solrevex.timeseriesanalysis.feature;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import shadow.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import shadow.apache.commons.math3.util.Pair;

/**
 * Descriptive statistics of real values. Only the enabled features are computed. Without skipping
 * invalid values, a missing value makes every feature NaN.
 *
 * @param <I>
 *            the type of the index values
 */
public class DescriptiveFeatures<I extends Serializable> extends AbstractSeriesValuesFeature<I, Double> {

	public static final String FEATURE_NAME = "descriptive features";

	/** The descriptive features. */
	public enum Feature {
		MEAN("mean"), MEDIAN("median");

		private final String name;

		Feature(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Builder for {@link DescriptiveFeatures}; no feature is enabled at the start.
	 *
	 * @param <T>
	 *            the type of the index values
	 */
	public static class DescripitveFeaturesBuilder<T extends Serializable> extends AbstractFeaturesBuilder<T, Double> {

		@Override
		public DescripitveFeaturesBuilder<T> reset() {
			seriesValuesFeature = new DescriptiveFeatures<>();
			return this;
		}

		public DescripitveFeaturesBuilder<T> enableFeature(Feature feature) {
			((DescriptiveFeatures<T>) seriesValuesFeature).enabledFeatures.add(feature);
			return this;
		}
	}

	private final EnumSet<Feature> enabledFeatures = EnumSet.noneOf(Feature.class);

	protected DescriptiveFeatures() {
	}

	@Override
	public String getName() {
		return FEATURE_NAME;
	}

	@Override
	public String[] getFeatureNames() {
		return enabledFeatures.stream().map(Feature::toString).toArray(String[]::new);
	}

	@Override
	protected List<Pair<String, Double>> computeSeriesFeatures(IndexDimension<I> indexDimension,
			SeriesValues<Double> seriesValues) {
		DescriptiveStatistics statistics = new DescriptiveStatistics();
		boolean missing = false;
		for (Double value : seriesValues.getValues()) {
			if (value != null && (Double.isFinite(value) || !skipInvalidValues && !value.isNaN())) {
				statistics.addValue(value);
			} else if (!skipInvalidValues) {
				missing = true;
			}
		}
		List<Pair<String, Double>> features = new ArrayList<>();
		for (Feature feature : enabledFeatures) {
			double value = feature == Feature.MEAN ? statistics.getMean() : statistics.getPercentile(50);
			features.add(new Pair<>(feature.toString(), missing ? Double.NaN : value));
		}
		return features;
	}
}
