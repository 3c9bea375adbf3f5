package com.solrevex.timeseriesanalysis.feature;

import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.AbstractPeakTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.HighestPeakTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.Peak;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.SeriesPeakTransformation;
import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.ZScoreTransformation;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;
import com.solrevex.timeseriesanalysis.exception.WrongExecutionOrderException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import shadow.apache.commons.math3.util.Pair;

/**
 * Extract peak features.
 * 
 *
 * @param <I> The type of the index values
 */
public class PeakFeatures<I extends Serializable> implements SeriesValuesFeature<I, Double> {

	public static final String FEATURE_NAME = "peaks";

	/**
	 * The builder for {@link PeakFeatures}.
	 * 
	 *
	 * @param <T> The type of the index values
	 */
	public static class PeakFeaturesBuilder<T extends Serializable> extends AbstractFeaturesBuilder<T, Double> {

		@Override
		public PeakFeaturesBuilder<T> reset() {
			// Defaults, in zscore() argument order: add peak series, 5 peaks, skip invalid values,
			// BOTH_SEPARATELY, lag 5, threshold 3, influence 0, non-robust measures.
			seriesValuesFeature = new PeakFeatures<>();
			((PeakFeatures<T>) seriesValuesFeature).setPeakTransformation(
					ZScoreTransformation.createZScore(true, 5, true, AbstractPeakTransformation.PeakExtractionMethod.BOTH_SEPARATELY, 5, 3, 0, false));
			return this;
		}

		/**
		 * Sets whether to add the peak series.
		 * 
		 * @param addPeakSeries
		 *            whether to add the peak series
		 * @return this
		 */
		public PeakFeaturesBuilder<T> addPeakSeries(boolean addPeakSeries) {
			((PeakFeatures<T>) seriesValuesFeature).setAddPeakSeries(addPeakSeries);
			return this;
		}

		/**
		 * Sets the method of extracting the peaks.
		 * 
		 * @param peakExtractionMethod
		 *            the extraction method
		 * @return this
		 */
		public PeakFeaturesBuilder<T> setExtractionMethod(AbstractPeakTransformation.PeakExtractionMethod peakExtractionMethod) {
			((PeakFeatures<T>) seriesValuesFeature).setExtractionMethod(peakExtractionMethod);
			return this;
		}

		/**
		 * Sets the amount of maximum peaks to be extracted.
		 * 
		 * @param numberOfPeaks
		 *            the maximum number of peaks to be extracted
		 * @return this
		 */
		public PeakFeaturesBuilder<T> setNumberOfPeaksToBeExtracted(int numberOfPeaks) {
			((PeakFeatures<T>) seriesValuesFeature).setNumberOfPeaksToBeExtracted(numberOfPeaks);
			return this;
		}

		/**
		 * Set the peak transformation to zscore.
		 * 
		 * @param lag
		 *            the lag value
		 * @param threshold
		 *            the threshold parameter
		 * @param influence
		 *            the influence parameter
		 * @param useRobustMeasures
		 *            true to use robust measures, false otherwise
		 * @return this
		 */
		public PeakFeaturesBuilder<T> zscore(int lag, double threshold, double influence, boolean useRobustMeasures) {
			// Replaces the transformation but copies addPeakSeries, peak count, skip flag and
			// extraction method from the current one. Those settings therefore keep their effect
			// in whatever order they are called. peakTransformation(...) instead takes the given
			// object as is, and earlier settings are lost.
			SeriesPeakTransformation<T> peakTransformation = ((PeakFeatures<T>) seriesValuesFeature).getPeakTransformation();
			((PeakFeatures<T>) seriesValuesFeature).setPeakTransformation(
					ZScoreTransformation.createZScore(peakTransformation.addPeakSeries(), peakTransformation.getNumberOfPeaksToBeExtracted(),
							peakTransformation.isSkipInvalidValues(), peakTransformation.getExtractionMethod(), lag, threshold, influence,
							useRobustMeasures));
			return this;
		}

		/**
		 * Sets the peak transformation to highest peak.
		 * 
		 * @param sloppyValues
		 *            the sloppy values
		 * @param minimumChange
		 *            the minimum change of values
		 * @return this
		 */
		public PeakFeaturesBuilder<T> highestPeak(int sloppyValues, double minimumChange) {
			// Carries over the shared settings the same way as zscore(). The previous
			// transformation's own parameters are dropped.
			SeriesPeakTransformation<T> peakTransformation = ((PeakFeatures<T>) seriesValuesFeature).getPeakTransformation();
			((PeakFeatures<T>) seriesValuesFeature).setPeakTransformation(new HighestPeakTransformation<>(peakTransformation.addPeakSeries(),
					peakTransformation.getNumberOfPeaksToBeExtracted(), peakTransformation.isSkipInvalidValues(),
					peakTransformation.getExtractionMethod(), sloppyValues, minimumChange));
			return this;
		}

		/**
		 * Sets the peak transformation.
		 * 
		 * @param transformation
		 *            the peak transformation
		 * @return this
		 */
		public PeakFeaturesBuilder<T> peakTransformation(SeriesPeakTransformation<T> transformation) {
			((PeakFeatures<T>) seriesValuesFeature).setPeakTransformation(transformation);
			return this;
		}

	}

	/**
	 * LinkedHashMap keeps insertion order, and both getFeatureNames and compute iterate these
	 * maps. This fixes the order of feature names and keeps the two in step.
	 */
	protected final Map<String, Function<Peak<I>, I>> indexFeaturesSuffixMap = new LinkedHashMap<>();

	protected final Map<String, ToDoubleFunction<Peak<I>>> seriesFeaturesSuffixMap = new LinkedHashMap<>();

	private SeriesPeakTransformation<I> peakTransformation;

	private IRealValuesSeries<I> peakTransformedSeries;

	private List<Pair<String, Double>> seriesFeatureList;

	private List<Pair<String, I>> indexFeatureList;

	/**
	 * Creates new {@link PeakFeatures}.
	 */
	protected PeakFeatures() {
		// Each peak yields these 8 series features plus the 4 index features below, in this order.
		seriesFeaturesSuffixMap.put("_value", Peak::getExtremumValue);
		seriesFeaturesSuffixMap.put("_extremum_position", Peak::getExtremumSeriesIndex);
		seriesFeaturesSuffixMap.put("_left_position", Peak::getLeftSeriesIndex);
		seriesFeaturesSuffixMap.put("_center_position", Peak::getCenterSeriesIndices);
		seriesFeaturesSuffixMap.put("_right_position", Peak::getRightSeriesIndex);
		seriesFeaturesSuffixMap.put("_width", Peak::getWidth);
		seriesFeaturesSuffixMap.put("_high_low_amplitude", Peak::getHighLowAmplitude);
		seriesFeaturesSuffixMap.put("_type", Peak::getPeakTypeIndicator);
		indexFeaturesSuffixMap.put("_extremum_index_value", Peak::getExtremumIndexValue);
		indexFeaturesSuffixMap.put("_left_index_value", Peak::getLeftIndexValue);
		indexFeaturesSuffixMap.put("_center_index_value", Peak::getCenterIndexValues);
		indexFeaturesSuffixMap.put("_right_index_value", Peak::getRightIndexValue);
	}

	@Override
	public String getName() {
		return FEATURE_NAME;
	}

	@Override
	public String[] getFeatureNames() {
		List<String> resultList = new ArrayList<>();
		// Names are listed for the configured maximum, 12 per peak (5 peaks give 60). compute only
		// emits entries for peaks actually found, so it can return fewer. Here series and index
		// names alternate per peak, while compute keeps them in separate lists.
		int maxPeaks = peakTransformation.getNumberOfPeaksToBeExtracted();
		for (int peakNumber = 1; peakNumber <= maxPeaks; peakNumber++) {
			for (String suffix : seriesFeaturesSuffixMap.keySet())
				resultList.add(getFeatureName(peakNumber, suffix));
			for (String suffix : indexFeaturesSuffixMap.keySet())
				resultList.add(getFeatureName(peakNumber, suffix));

		}
		return resultList.toArray(new String[] {});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void compute(IndexDimension<I> indexDimension, SeriesValues<Double> seriesValues) {
		if (indexDimension == null)
			throw new ArgumentIsNullException("index dimension");
		if (seriesValues == null)
			throw new ArgumentIsNullException("series values");
		IRealValuesSeries<I> series = (IRealValuesSeries<I>) SeriesBuilders.fromIndexDimensionAndSeriesValues(indexDimension, seriesValues)
				.indexDimension(indexDimension).addSeriesValues(seriesValues).build();
		peakTransformedSeries = peakTransformation.compute(series);
		// Peaks are looked up under the series values' name. If the map has no such entry, the
		// loop below throws NullPointerException.
		List<Peak<I>> peakList = peakTransformation.getPeaksMap().get(seriesValues.getName());
		// Each call creates fresh lists, so lists returned by an earlier compute stay unchanged.
		seriesFeatureList = new ArrayList<>();
		indexFeatureList = new ArrayList<>();
		// Numbering starts at 1 to match getFeatureNames.
		int peakNumber = 1;
		for (Peak<I> peak : peakList) {
			for (Map.Entry<String, ToDoubleFunction<Peak<I>>> entry : seriesFeaturesSuffixMap.entrySet())
				seriesFeatureList.add(new Pair<String, Double>(getFeatureName(peakNumber, entry.getKey()), entry.getValue().applyAsDouble(peak)));
			for (Map.Entry<String, Function<Peak<I>, I>> entry : indexFeaturesSuffixMap.entrySet())
				indexFeatureList.add(new Pair<String, I>(getFeatureName(peakNumber, entry.getKey()), entry.getValue().apply(peak)));
			peakNumber++;
		}
	}

	@Override
	public List<Pair<String, Double>> getComputedSeriesFeatures() {
		// Null until compute has run.
		if (seriesFeatureList == null)
			throw new WrongExecutionOrderException(getName() + " was not applied on seriesValues.",
					"compute(IndexDimension indexDimension, SeriesValues seriesValues)");
		return seriesFeatureList;
	}

	@Override
	public List<Pair<String, I>> getComputedIndexFeatures() {
		if (indexFeatureList == null)
			throw new WrongExecutionOrderException(getName() + " was not applied on a series.",
					"compute(IndexDimension<I> indexDimension, SeriesValues<Double> seriesValues)");
		return indexFeatureList;
	}

	/**
	 * Returns the name of the feature computed by the {@link PeakFeatures}.
	 * 
	 * @param peakNumber
	 *            the peak number
	 * @param postfix
	 *            the postfix
	 * @return the name of the feature
	 */
	public static String getFeatureName(int peakNumber, String postfix) {
		// For peak 2 and "_width" this yields "peak_2_width".
		return new StringBuilder("peak_").append(peakNumber).append(postfix).toString();
	}

	/**
	 * Gets the peak transformed {@link IRealValuesSeries}.
	 * 
	 * @return the peak transformed {@link IRealValuesSeries}
	 */
	public IRealValuesSeries<I> getPeakTransformedSeries() {
		// Null until compute has run.
		return peakTransformedSeries;
	}

	/**
	 * Gets the peak transformation.
	 * 
	 * @return the peak transformation
	 */
	public SeriesPeakTransformation<I> getPeakTransformation() {
		return peakTransformation;
	}

	/**
	 * Sets the peak transformation.
	 * 
	 * @param peakTransformation
	 *            the peak transformation
	 */
	protected void setPeakTransformation(SeriesPeakTransformation<I> peakTransformation) {
		// The setters below change the current transformation. zscore() and highestPeak() carry
		// those settings over, but a transformation set via peakTransformation(...) replaces them.
		this.peakTransformation = peakTransformation;
	}

	/**
	 * Sets whether to add the peak series.
	 * 
	 * @param addPeakSeries
	 *            true to add a peak series, false otherwise
	 */
	protected void setAddPeakSeries(boolean addPeakSeries) {
		peakTransformation.setAddPeakSeries(addPeakSeries);
	}

	@Override
	public void setSkipInvalidValues(boolean skipInvalidValues) {
		peakTransformation.setSkipInvalidValues(skipInvalidValues);
	}

	/**
	 * Sets the method of extracting the peaks.
	 * 
	 * @param peakExtractionMethod
	 *            the peak extraction method
	 */
	protected void setExtractionMethod(AbstractPeakTransformation.PeakExtractionMethod peakExtractionMethod) {
		peakTransformation.setExtractionMethod(peakExtractionMethod);
	}

	/**
	 * Sets the amount of maximum peaks to be extracted.
	 * 
	 * @param numberOfPeaks
	 *            the number of peaks to be extracted
	 */
	protected void setNumberOfPeaksToBeExtracted(int numberOfPeaks) {
		peakTransformation.setNumberOfPeaksToBeExtracted(numberOfPeaks);
	}

}
