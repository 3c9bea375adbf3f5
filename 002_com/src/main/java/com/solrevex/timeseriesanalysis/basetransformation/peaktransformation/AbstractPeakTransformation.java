package com.solrevex.timeseriesanalysis.basetransformation.peaktransformation;

import com.solrevex.timeseriesanalysis.datamodel.dimension.RealValues;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilder;
import com.solrevex.timeseriesanalysis.datamodel.series.SeriesBuilders;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;
import com.solrevex.timeseriesanalysis.exception.ArgumentIsNullException;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Base of the peak transformations. For each value series of the input, the result holds the
 * values, the indicator series {@code <name>_indicator} (1 at maximum peaks, -1 at minimum peaks,
 * 0 elsewhere) and, if peak series are added, the peaked series {@code <name>_peaked} (the values
 * at the peaks, NaN elsewhere). The extracted peaks are kept per series name in
 * {@link #getPeaksMap()}.
 *
 * @param <I>
 *            the type of the index values
 */
public abstract class AbstractPeakTransformation<I extends Serializable> implements SeriesPeakTransformation<I> {

	/**
	 * Which peaks are extracted.
	 */
	public enum PeakExtractionMethod {
		/** only maximum peaks */
		ONLY_MAXIMA("only maxima"),
		/** only minimum peaks */
		ONLY_MINIMA("only minima"),
		/** the highest peaks of both kinds together */
		BOTH_COMBINED("both combined"),
		/** the highest maximum peaks and the highest minimum peaks, each up to the number of peaks */
		BOTH_SEPARATELY("both separately");

		private final String text;

		PeakExtractionMethod(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Returns the method with the given text.
		 *
		 * @throws IllegalArgumentException
		 *             if no method has this text
		 */
		public static PeakExtractionMethod getMethod(String text) {
			for (PeakExtractionMethod method : values()) {
				if (method.text.equals(text)) {
					return method;
				}
			}
			throw new IllegalArgumentException("Provided text (" + text
					+ ") does not match with a PeakExtractionMethod. Allowed texts are: " + Arrays.toString(values()));
		}
	}

	public static final String INDICATOR_POSTFIX = "_indicator";
	public static final String PEAKED_POSTFIX = "_peaked";

	protected boolean addPeakSeries;

	/** The number of peaks per series; Integer.MAX_VALUE if all peaks are extracted. */
	protected int numberOfPeaks;

	protected boolean skipInvalidValues;

	protected PeakExtractionMethod peakExtractionMethod;

	private Map<String, List<Peak<I>>> peaksMap = new LinkedHashMap<>();

	/**
	 * @param numberOfPeaks
	 *            the number of peaks per series (per kind for
	 *            {@link PeakExtractionMethod#BOTH_SEPARATELY}); zero or less extracts all peaks
	 */
	protected AbstractPeakTransformation(boolean addPeakSeries, int numberOfPeaks, boolean skipInvalidValues,
			PeakExtractionMethod peakExtractionMethod) {
		setAddPeakSeries(addPeakSeries);
		setNumberOfPeaksToBeExtracted(numberOfPeaks);
		setSkipInvalidValues(skipInvalidValues);
		setExtractionMethod(peakExtractionMethod);
	}

	/**
	 * Returns all peaks of the series values found by the method, sorted as by
	 * {@link Peak#compareTo(Peak)}.
	 */
	protected abstract SortedSet<Peak<I>> computePeakTransformation(IndexDimension<I> indexDimension,
			SeriesValues<Double> seriesValues, PeakExtractionMethod peakExtractionMethod);

	/** The indicator values of the series last handled by {@link #getListOfPeaks}. */
	protected abstract List<Peak.PeakType> getIndicatorValues();

	@Override
	public IRealValuesSeries<I> compute(IRealValuesSeries<I> series) {
		if (series == null) {
			throw new ArgumentIsNullException("series");
		}
		peaksMap = new LinkedHashMap<>();
		IndexDimension<I> indexDimension = series.getIndexDimension();
		SeriesBuilder<IRealValuesSeries<I>> builder = SeriesBuilders.builder();
		builder.indexDimension(indexDimension);
		for (SeriesValues<Double> seriesValues : series.getSeriesValuesList()) {
			SortedSet<Peak<I>> allPeaks = computePeakTransformation(indexDimension, seriesValues, peakExtractionMethod);
			peaksMap.put(seriesValues.getName(), getListOfPeaks(allPeaks, numberOfPeaks, peakExtractionMethod));
			List<Double> indicator = new ArrayList<>();
			List<Double> peaked = new ArrayList<>();
			List<Peak.PeakType> indicatorValues = getIndicatorValues();
			for (int i = 0; i < indicatorValues.size(); i++) {
				Peak.PeakType type = indicatorValues.get(i);
				indicator.add(type.indicatorValue());
				peaked.add(type == Peak.PeakType.NO_PEAK ? Double.valueOf(Double.NaN) : seriesValues.getValue(i));
			}
			builder.addSeriesValues(seriesValues);
			builder.addSeriesValues(new RealValues(indicator, false, seriesValues.getName() + INDICATOR_POSTFIX));
			if (addPeakSeries) {
				builder.addSeriesValues(new RealValues(peaked, false, seriesValues.getName() + PEAKED_POSTFIX));
			}
		}
		return builder.build();
	}

	/**
	 * Selects the peaks to keep from all peaks, in their order: only those of the kinds of the
	 * method, at most numberOfPeaks (per kind for {@link PeakExtractionMethod#BOTH_SEPARATELY}).
	 */
	protected List<Peak<I>> getListOfPeaks(SortedSet<Peak<I>> allPeaks, int numberOfPeaks,
			PeakExtractionMethod peakExtractionMethod) {
		List<Peak<I>> peaks = new ArrayList<>();
		Map<Peak.PeakType, Integer> counts = new EnumMap<>(Peak.PeakType.class);
		for (Peak<I> peak : allPeaks) {
			Peak.PeakType type = peak.getPeakType();
			if (peakExtractionMethod == PeakExtractionMethod.ONLY_MAXIMA && type != Peak.PeakType.MAXIMUM
					|| peakExtractionMethod == PeakExtractionMethod.ONLY_MINIMA && type != Peak.PeakType.MINIMUM) {
				continue;
			}
			// all kinds share one count unless they are extracted separately
			Peak.PeakType countKey = peakExtractionMethod == PeakExtractionMethod.BOTH_SEPARATELY ? type
					: Peak.PeakType.NO_PEAK;
			int count = counts.getOrDefault(countKey, 0);
			if (count < numberOfPeaks) {
				peaks.add(peak);
				counts.put(countKey, count + 1);
			}
		}
		return peaks;
	}

	/**
	 * Returns the indicator values of a series of the given length: the peak type at the positions
	 * from the left to the right end of each peak, NO_PEAK elsewhere. With signals given, only the
	 * positions where the signal equals the peak type are marked.
	 */
	protected List<Peak.PeakType> getIndicatorValuesFromPeaks(List<Peak<I>> peaks, int length,
			List<Peak.PeakType> signals) {
		List<Peak.PeakType> indicatorValues = new ArrayList<>();
		for (int i = 0; i < length; i++) {
			indicatorValues.add(Peak.PeakType.NO_PEAK);
		}
		for (Peak<I> peak : peaks) {
			for (int i = (int) peak.getLeftSeriesIndex(); i <= peak.getRightSeriesIndex(); i++) {
				if (signals == null || signals.get(i) == peak.getPeakType()) {
					indicatorValues.set(i, peak.getPeakType());
				}
			}
		}
		return indicatorValues;
	}

	/**
	 * Adds a value to the (extremum index, minimum, maximum) of a peak: the index moves to the value's
	 * index if the value is a new maximum (for maximum peaks) or a new minimum (for minimum peaks).
	 */
	protected Triple<Integer, Double, Double> updateMinMaxValues(int index, Double value, Integer extremumIndex,
			Double minValue, Double maxValue, Peak.PeakType peakType) {
		Integer newExtremumIndex = extremumIndex;
		if (peakType == Peak.PeakType.MAXIMUM && value > maxValue
				|| peakType == Peak.PeakType.MINIMUM && value < minValue) {
			newExtremumIndex = index;
		}
		return new ImmutableTriple<>(newExtremumIndex, Math.min(minValue, value), Math.max(maxValue, value));
	}

	/**
	 * Creates the peak for the kind of index values: positions for the default index, real or time
	 * index values otherwise.
	 */
	@SuppressWarnings("unchecked")
	protected Peak<I> createPeak(IndexDimension<I> indexDimension, double value, int extremumIndex, int leftIndex,
			int rightIndex, double highLowAmplitude, Peak.PeakType peakType) {
		I extremumIndexValue = indexDimension.getIndexValue(extremumIndex);
		I leftIndexValue = indexDimension.getIndexValue(leftIndex);
		I rightIndexValue = indexDimension.getIndexValue(rightIndex);
		if (extremumIndexValue instanceof Integer) {
			return (Peak<I>) new PeakDefaultIndex(value, extremumIndex, leftIndex, rightIndex, highLowAmplitude,
					peakType);
		} else if (extremumIndexValue instanceof Double) {
			return (Peak<I>) new PeakRealIndex(value, extremumIndex, (Double) extremumIndexValue, leftIndex,
					(Double) leftIndexValue, rightIndex, (Double) rightIndexValue, highLowAmplitude, peakType);
		} else if (extremumIndexValue instanceof Instant) {
			return (Peak<I>) new PeakTimeIndex(value, extremumIndex, (Instant) extremumIndexValue, leftIndex,
					(Instant) leftIndexValue, rightIndex, (Instant) rightIndexValue, highLowAmplitude, peakType);
		}
		throw new IllegalArgumentException(
				"Peaks can only be extracted for a default, real or time index, not for " + indexDimension.getIndexType());
	}

	@Override
	public void setAddPeakSeries(boolean addPeakSeries) {
		this.addPeakSeries = addPeakSeries;
	}

	@Override
	public boolean addPeakSeries() {
		return addPeakSeries;
	}

	@Override
	public void setSkipInvalidValues(boolean skipInvalidValues) {
		this.skipInvalidValues = skipInvalidValues;
	}

	@Override
	public boolean isSkipInvalidValues() {
		return skipInvalidValues;
	}

	@Override
	public void setExtractionMethod(PeakExtractionMethod extractionMethod) {
		if (extractionMethod == null) {
			throw new ArgumentIsNullException("peak extraction method");
		}
		this.peakExtractionMethod = extractionMethod;
	}

	@Override
	public PeakExtractionMethod getExtractionMethod() {
		return peakExtractionMethod;
	}

	@Override
	public void setNumberOfPeaksToBeExtracted(int numberOfPeaks) {
		this.numberOfPeaks = numberOfPeaks <= 0 ? Integer.MAX_VALUE : numberOfPeaks;
	}

	@Override
	public int getNumberOfPeaksToBeExtracted() {
		return numberOfPeaks;
	}

	@Override
	public Map<String, List<Peak<I>>> getPeaksMap() {
		return peaksMap;
	}
}
