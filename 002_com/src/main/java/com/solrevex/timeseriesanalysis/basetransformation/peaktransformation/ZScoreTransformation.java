package com.solrevex.timeseriesanalysis.basetransformation.peaktransformation;

import static com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.Peak.PeakType.MAXIMUM;
import static com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.Peak.PeakType.MINIMUM;
import static com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.Peak.PeakType.NO_PEAK;
import static com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO;

import com.solrevex.timeseriesanalysis.basetransformation.peaktransformation.Peak.PeakType;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;

import shadow.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * See {@link #createZScore} (boolean, int, boolean,
 * PeakExtractionMethod, int, double, double, boolean).
 * <p>
 * Uses an adaptive threshold to determine peaks. A (robust) moving average
 * series is
 * computed and compared to the current value by computing the number of moving
 * standard
 * deviations (moving meaning the values of previous lags) between reference
 * point and
 * moving average. If the moving standard deviations is above a set threshold,
 * the peak
 * extractions algorithm is activated. Furthermore, the algorithm works with
 * influence
 * factors that describe the significance of a detected peak for the the moving
 * mean and
 * moving standard deviations of subsequent points. Using a low value makes the
 * algorithm
 * more robust (tolerating faults), while using a high values (towards 1.0) help
 * increase the adaptivity. Finally, where there is too much overshooting the
 * default
 * settings of the algorithm might be changed to better suit the data if
 * numerical error and
 * missing values can be tolerated.
 *
 */
public class ZScoreTransformation<I extends Serializable> extends AbstractPeakTransformation<I> {

	private int lag;

	private double threshold;

	private double influence;

private boolean robustMeasures;

private List<PeakType> indicatorSeries = null;

	private ZScoreTransformation(final boolean addPeakSeries, final int numberOfPeaks, final boolean skipInvalidValues,
								final PeakExtractionMethod peakExtractionMethod, final int lag, final double threshold,
								final double influence, final boolean useRobustMeasures) {
		super(addPeakSeries, numberOfPeaks, skipInvalidValues, peakExtractionMethod);
		// Lag and threshold must be strictly positive and influence within 0 to 1 inclusive. That
		// lag is shorter than the series can only be checked once the values are known.
		if (lag <= 0) {
						throw new IllegalIndexArgumentException("lag", lag, NEGATIVE_ZERO);
		}
		if (threshold <= 0) {
			throw new IllegalIndexArgumentException("threshold", threshold, NEGATIVE_ZERO);
		}
		if (influence < 0 || influence > 1) {
			throw new IllegalArgumentException("Influence has to be between 0 and 1. Given value was: " + influence);
		}
		this.lag = lag;
		this.threshold = threshold;
		this.influence = influence;
		robustMeasures = useRobustMeasures;
	}

	/**
	 * Extracts peaks using the Z Score technique. Peaks are extracted such that
	 * values are compared using the Z Score (on a moving (robust) mean and
	 * standard deviation). By adjusting the threshold sensitivity to Z Score
	 * change can be increased/decreased. The influence setting determines how much
	 * the detected peaks influence the moving mean and standard deviation. In case
	 * there is numerical instability or missing values the moving mean and standard
	 * deviation might be too much influenced by extreme values. In such cases the
	 * influence should be decreased towards 0. For more details on the influence
	 * parameter pleases see {@link #createZScore} (boolean, int, boolean,
	 * PeakExtractionMethod, int, double, double, boolean).
	 * 
	 * @param addPeakSeries
	 *            determines whether the peaks should be added as a value series to
	 *            the time series container.
	 * @param numberOfPeaks
	 *            is the number of peaks that is supposed to be returned. The top (=
	 *            highest values of peaks according to the given peak extraction
	 *            technique) peaks are returned. If equal to or smaller than zero,
	 *            all peaks are returned.
	 * @param peakExtractionMethod
	 *            determines which kind of event (maxima, minima, both) will be
	 *            extracted
	 * @param skipInvalidValues
	 *            determines whether invalid values e.g. missing values or infinite
	 *            values should be skipped (true) or whether NaN should be returned
	 *            for any time window that would contain an invalid value.
	 * @param lag
	 *            to determine how many values (=lag) into the history should be
	 *            included for the moving average and moving standard deviation
	 *            computation. Cannot be smaller than or equal to zero.
	 * @param threshold
	 *            is the distance of a compared value to the moving mean and moving
	 *            standard deviation. Cannot be smaller than or equal to zero.
	 * @param influence
	 *            determines how much the detected peak itself is included in the
	 *            next moving mean and moving standard deviation computation. Higher
	 *            values increase adaptivity but may destabilize the stability of
	 *            the moving statistics therefore in case numerical validity is
	 *            necessary this value should be decreased towards zero. Has to be
	 *            between 0 and 1 (included).
	 * @param useRobustMeasures
	 *            if true less susceptible measures (median/interquantile range)
	 *            will be used for the moving statistics
	 * @param <I>
	 *            type of index
	 * @return new ZScoreTransformation instance.
	 */
	public static <I extends Serializable> ZScoreTransformation<I> createZScore(final boolean addPeakSeries,
			final int numberOfPeaks, final boolean skipInvalidValues, final PeakExtractionMethod peakExtractionMethod,
			final int lag, final double threshold, final double influence, final boolean useRobustMeasures) {
		return new ZScoreTransformation<>(addPeakSeries, numberOfPeaks, skipInvalidValues, peakExtractionMethod, lag,
				threshold, influence, useRobustMeasures);
	}

	/**
	 * Computes the Z Score signals of the series and extracts the peaks from them.
	 * Minima are only taken into account if the peak extraction method is not
	 * {@code ONLY_MAXIMA}.
	 */
	@Override
	protected SortedSet<Peak<I>> computePeakTransformation(final IndexDimension<I> indexDimension,
			final SeriesValues<Double> seriesValues, final PeakExtractionMethod peakExtractionMethod) {
		List<Double> values = seriesValues.getValues();
		// Stored on the instance so getListOfPeaks and getIndicatorValues see the indicator series
		// of the most recent call.
		indicatorSeries = calculateZScore(values, lag, threshold, influence, robustMeasures, skipInvalidValues);
		return getPeaks(indexDimension, indicatorSeries, values,
				peakExtractionMethod != PeakExtractionMethod.ONLY_MAXIMA);
	}
	
	@Override
	protected List<Peak<I>> getListOfPeaks(SortedSet<Peak<I>> allPeaks, int numberOfPeaks, PeakExtractionMethod peakExtractionMethod) {
		List<Peak<I>> peaks = super.getListOfPeaks(allPeaks, numberOfPeaks, peakExtractionMethod);
		// Must run after computePeakTransformation, because indicatorSeries is null until then.
		// The series is replaced by one derived from the selected peaks and keeps the same length.
		indicatorSeries = getIndicatorValuesFromPeaks(peaks, indicatorSeries.size(), indicatorSeries);
		return peaks;
	}
	
	@Override
	protected List<PeakType> getIndicatorValues() {
		return indicatorSeries;
	}

	private static List<PeakType> calculateZScore(final List<Double> values, int lag, final double threshold,
			final double influence, final boolean robustMeasures, final boolean skipInvalidValues) {
		// The initial fill reads indices 0 to lag - 1 and the first comparison is at index lag,
		// so the series needs at least lag + 1 values.
		if (lag >= values.size()) {
			throw new IllegalArgumentException(
					"Lag (" + lag + ") can't be greater than or equal to series length (" + values.size() + ")");
		}
		List<PeakType> signals = new ArrayList<>(values.size());
		List<Double> filteredY = new ArrayList<>(values.size());
		// Rolling window of at most lag values. Adding a value beyond that drops the oldest one.
		DescriptiveStatistics statistics = new DescriptiveStatistics(lag);
		for (int i = 0; i < values.size(); i++) {
			// Indices before lag keep a null signal, which getPeaks reads as NO_PEAK.
			signals.add(null);
			filteredY.add(Double.NaN);
		}
		Double deviation;
		Double scale;
		// Fills the window with the lag values at indices 0 to lag - 1, against which the value
		// at index lag is compared first.
		for (int i = 0; i < lag; i++) {
			Double value = values.get(i);
			filteredY.set(i, value);
			if (!skipInvalidValues || (value != null && Double.isFinite(value))) {
				statistics.addValue(value != null ? value : Double.NaN);
			}
		}
		// Robust mode uses the median as centre and the interquartile range as spread. A point is
		// then normal when it lies within threshold times the interquartile range of the median.
		if (robustMeasures) {
			deviation = statistics.getPercentile(50);
			scale = statistics.getPercentile(75) - statistics.getPercentile(25);
		} else {
			deviation = statistics.getMean();
			scale = statistics.getStandardDeviation();
		}
		for (int i = lag; i < values.size(); i++) {
			Double value = values.get(i);
			// A NaN mean, median or spread switches detection off. Without skipping, one missing
			// value in the window keeps every point NO_PEAK until it leaves the window, which
			// takes up to lag values.
			if (value != null && !value.isNaN() && !deviation.isNaN() && !scale.isNaN()
					&& (!skipInvalidValues || Double.isFinite(value))) {
				// is current value too high?
				if (Math.abs(value - deviation) <= threshold * scale) {
					signals.set(i, NO_PEAK);
					filteredY.set(i, value);
				} else {
					if (value > deviation) {
						signals.set(i, MAXIMUM);
					} else {
						signals.set(i, MINIMUM);
					}

					// new y = (old y * history) + (weight *current value)
					double previousFiltered = filteredY.get(i - 1) != null ? filteredY.get(i - 1) : Double.NaN;
					Double filteredValue = influence * value + (1 - influence) * previousFiltered;
					// The blend can be NaN when an infinite value or an infinite previous value is
					// multiplied by zero. With influence 0 the previous filtered value is kept;
					// otherwise the raw value may replace it under the conditions below, or the
					// NaN is stored.
					if (filteredValue.isNaN()) {
						if (Math.abs(influence) <= 0) {
							filteredValue = filteredY.get(i - 1);
						} else if (Double.isFinite(previousFiltered)
								|| (value == previousFiltered)) {
							filteredValue = value;
						}
					}
					filteredY.set(i, filteredValue);
				}
			} else {
				signals.set(i, NO_PEAK);
				filteredY.set(i, value);
			}
			// The filtered value, not the raw one, enters the window. A detected peak therefore
			// shifts later statistics only by its influence weight.
			if (!skipInvalidValues || (filteredY.get(i) != null && Double.isFinite(filteredY.get(i)))) {
				statistics.addValue(filteredY.get(i) != null ? filteredY.get(i) : Double.NaN);
			}

			if (robustMeasures) {
				deviation = statistics.getPercentile(50);
				scale = statistics.getPercentile(75) - statistics.getPercentile(25);
			} else {
				deviation = statistics.getMean();
				scale = statistics.getStandardDeviation();
			}
		}
		return signals;
	}

	private SortedSet<Peak<I>> getPeaks(final IndexDimension<I> indexDimension,
			final List<PeakType> indicatorValues, final List<Double> values, final boolean negativePeaks) {
		int lowerIndex = -1;
		int upperIndex = -1;
		Triple<Integer, Double, Double> extremum = new ImmutableTriple<>(-1, Double.POSITIVE_INFINITY,
				Double.NEGATIVE_INFINITY);
		SortedSet<Peak<I>> peakSet = new TreeSet<>();
		PeakType lastPeakType = null;
		for (int i = 0; i < indicatorValues.size(); i++) {
			// Consecutive indices with the same non-NO_PEAK type form one run, and each run yields
			// one peak. A direct switch from maximum to minimum closes the run and starts a new
			// one at i.
			PeakType currentPeakType = (indicatorValues.get(i) != null ? indicatorValues.get(i) : NO_PEAK);
			// With ONLY_MAXIMA, minima are treated as no peak, so they neither form runs nor split
			// maximum runs.
			if (!negativePeaks && currentPeakType == MINIMUM) {
				currentPeakType = NO_PEAK;
			}
			if (lastPeakType == null && currentPeakType != NO_PEAK) {
				lastPeakType = currentPeakType;
			}
			double value = values.get(i) != null ? values.get(i) : Double.NaN;
			// The last index is never added to a run here, so that the else branch can include it
			// and still emit the open run.
			if (currentPeakType != NO_PEAK && currentPeakType == lastPeakType
					&& !(i == indicatorValues.size() - 1)) {
				lastPeakType = currentPeakType;
				if (lowerIndex == -1) {
					lowerIndex = i;
					upperIndex = i;
					extremum = new ImmutableTriple<>(i, value, value);
				} else {
					upperIndex = i;
					extremum = updateMinMaxValues(i, value, extremum.getLeft(), extremum.getMiddle(), extremum.getRight(),
							currentPeakType);
				}
			} else {
				// a run that begins at the last index ends there too
				boolean runStartsAtLastIndex = i == indicatorValues.size() - 1
						&& (lowerIndex == -1 || currentPeakType != lastPeakType);
				if (lowerIndex != -1) {
					if (i == indicatorValues.size() - 1 && currentPeakType == lastPeakType) {
						upperIndex = i;
						extremum = updateMinMaxValues(i, value, extremum.getLeft(), extremum.getMiddle(),
								extremum.getRight(), currentPeakType);
					}
					peakSet.add(runPeak(indexDimension, values, lowerIndex, upperIndex, extremum, lastPeakType));
				}
				if (currentPeakType == PeakType.NO_PEAK) {
					lowerIndex = -1;
					upperIndex = -1;
					extremum = new ImmutableTriple<>(-1, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
				} else {
					lowerIndex = i;
					upperIndex = i;
					extremum = new ImmutableTriple<>(i, value, value);
					lastPeakType = currentPeakType;
					if (runStartsAtLastIndex) {
						peakSet.add(runPeak(indexDimension, values, lowerIndex, upperIndex, extremum, lastPeakType));
					}
				}
			}
		}
		return peakSet;
	}

	/** The peak of the run from lowerIndex to upperIndex, its height widened by the values just outside it. */
	private Peak<I> runPeak(final IndexDimension<I> indexDimension, final List<Double> values, int lowerIndex,
			int upperIndex, Triple<Integer, Double, Double> extremum, PeakType peakType) {
		Integer extremumIndex = extremum.getLeft();
		// The peak value is fixed before the neighbours are added. The middle holds
		// the minimum and the right the maximum.
		double valueOfPeak = (peakType == MAXIMUM ? extremum.getRight() : extremum.getMiddle());
		// The points just outside the run widen the min/max range, so the height
		// passed to the peak includes the rise from the adjacent values.
		if (lowerIndex > 0) {
			Double lowerValue = values.get(lowerIndex - 1);
			if (lowerValue != null && !lowerValue.isNaN()
					&& (!skipInvalidValues || Double.isFinite(lowerValue))) {
				extremum = updateMinMaxValues(lowerIndex - 1, lowerValue, extremum.getLeft(), extremum.getMiddle(),
						extremum.getRight(), peakType);
			}
		}
		if (upperIndex < values.size() - 1) {
			Double upperValue = values.get(upperIndex + 1);
			if (upperValue != null && !upperValue.isNaN()
					&& (!skipInvalidValues || Double.isFinite(upperValue))) {
				extremum = updateMinMaxValues(upperIndex + 1, upperValue, extremum.getLeft(), extremum.getMiddle(),
						extremum.getRight(), peakType);
			}
		}
		return createPeak(indexDimension,
				valueOfPeak, extremumIndex, lowerIndex, upperIndex,
				extremum.getRight() - extremum.getMiddle(), peakType);
	}
}
