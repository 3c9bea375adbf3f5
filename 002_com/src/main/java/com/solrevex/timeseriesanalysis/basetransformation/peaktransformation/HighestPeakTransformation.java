package com.solrevex.timeseriesanalysis.basetransformation.peaktransformation;

import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.IndexDimension;
import com.solrevex.timeseriesanalysis.datamodel.dimension.interfaces.SeriesValues;
import com.solrevex.timeseriesanalysis.exception.IllegalIndexArgumentException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;

import shadow.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Extracts the highest peaks of a series using a greedy algorithm. The area of the series is
 * searched for its extremum, the left and right foot of the associated peak are determined and the
 * remaining areas left and right of the peak are searched again. A peak needs a high-low-amplitude
 * larger than the smallest of the so far extracted peaks once the requested number of peaks is
 * reached.
 */
public class HighestPeakTransformation<I extends Serializable>
  extends AbstractPeakTransformation<I> {

  /**
   * Number of valid values the foot search may look past when finding a large enough step. Zero
   * means only the direct neighbour is tested.
   */
  private int sloppyValues;
  private double minimumChange;
  /**
   * Set by computePeakTransformation so getListOfPeaks can size the indicator series, which must
   * therefore run after it.
   */
  private int numberOfValues;
  /**
   * Stays null until getListOfPeaks has run.
   */
  private List<Peak.PeakType> indicatorSeries = null;

  public HighestPeakTransformation(boolean addPeakSeries, int numberOfPeaks, boolean skipInvalidValues,
                                   PeakExtractionMethod peakExtractionMethod, int sloppyValues, double minimumChange) {
    super(addPeakSeries, numberOfPeaks, skipInvalidValues, peakExtractionMethod);

    // Zero is allowed; only negative counts are rejected.
    if (sloppyValues < 0) {
      throw new IllegalIndexArgumentException("sloppy values", Integer.valueOf(sloppyValues),
        IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE);
    }
    // Must be strictly positive because it is the relative step threshold in the foot search.
    if (minimumChange <= 0) {
      throw new IllegalIndexArgumentException("minimum change", Double.valueOf(minimumChange),
      IllegalIndexArgumentException.IllegalIndexArgumentType.NEGATIVE_ZERO);
    }

    this.sloppyValues = sloppyValues;
    this.minimumChange = minimumChange;
  }

  @Override
  protected SortedSet<Peak<I>> computePeakTransformation(IndexDimension<I> indexDimension,
                                                          SeriesValues<Double> seriesValues,
                                                          PeakExtractionMethod peakExtractionMethod) {

    List<Double> values = seriesValues.getValues();
    numberOfValues = values.size();

    // The mean uses only non-null finite values. If there are none the mean is NaN, every
    // comparison with it fails, and no peaks are found.
    DescriptiveStatistics stat = new DescriptiveStatistics();
    for (int i = 0; i < numberOfValues; i++) {
      Double value = values.get(i);
      if (value != null && Double.isFinite(value)) {
        stat.addValue(value);
      }
    }
    double average = stat.getMean();

    SortedSet<Peak<I>> result = new TreeSet<>();
    // Zero accepts any peak with a positive amplitude, because the final check uses a strict
    // greater-than.
    double minPeakSize = 0;

    // compute maximum peaks
    if (peakExtractionMethod != PeakExtractionMethod.ONLY_MINIMA) {
      result = computePeaks(indexDimension, values, average, Peak.PeakType.MAXIMUM, minPeakSize);
      if (peakExtractionMethod == PeakExtractionMethod.BOTH_COMBINED
          && result.size() >= numberOfPeaks) {
        // In combined mode, once the maxima fill the quota, a minimum must beat the smallest kept
        // maximum. The set is sorted by descending amplitude, so last() is the smallest.
        minPeakSize = result.last().getHighLowAmplitude();
      }
    }

    // compute minimum peaks
    if (peakExtractionMethod != PeakExtractionMethod.ONLY_MAXIMA) {
      result.addAll(computePeaks(indexDimension, values, average, Peak.PeakType.MINIMUM, minPeakSize));
    }

    return result;
  }

  @Override
  protected List<Peak<I>> getListOfPeaks(SortedSet<Peak<I>> allPeaks, int numberOfPeaks,
                                         PeakExtractionMethod peakExtractionMethod) {
    List<Peak<I>> peaks = super.getListOfPeaks(allPeaks, numberOfPeaks, peakExtractionMethod);

    // create and set the indicator time series for maxima/minima peaks
    indicatorSeries = getIndicatorValuesFromPeaks(peaks, numberOfValues, null);

    return peaks;
  }

  @Override
  protected List<Peak.PeakType> getIndicatorValues() {
    return indicatorSeries;
  }

  // ----- other methods -----


  private SortedSet<Peak<I>> computePeaks(IndexDimension<I> indexDimension, List<Double> values,
                                          double average, Peak.PeakType searchType, double minPeakSize) {
    // Areas are handled last-in first-out. minPeakSize only grows as peaks are kept, so areas
    // searched later face a stricter threshold and the search order affects the result.
    LinkedList<Area> areaStack = new LinkedList<>();
    SortedSet<Peak<I>> peaks = new TreeSet<>();
    // An empty series gives the area (0, -1). findExtremum then returns null and no peaks are
    // produced.
    areaStack.add(new Area(0, values.size() - 1));

    while (!areaStack.isEmpty()) {
      // extract the last added area
      Area current = areaStack.removeLast();

      // find the maximum/minimum and the left and right end of the associated peak
      Triple<Integer, Double, Double> extremum =
        findExtremum(values, average, current.start, current.end, searchType, skipInvalidValues);
      // if no extremum above/below the average was found no more peaks are in this area
      if (extremum == null) {
        continue;
      }
      // if the max/min peak is smaller than the smallest peak in all so far extracted peaks
      if (extremum.getRight() - extremum.getMiddle() < minPeakSize) {
        continue;
      }
      Integer extremumIndex = extremum.getLeft();
      Triple<Integer, Double, Double> leftEnd = getLeftEndOfPeak(values, average, extremumIndex,
        current.start, searchType);
      Triple<Integer, Double, Double> rightEnd = getRightEndOfPeak(values, average, extremumIndex,
        current.end, searchType);

      // remaining area left of the peak
      int newRightEnd = leftEnd.getLeft() - 2;
      if (newRightEnd > current.start) {
        areaStack.add(new Area(current.start, newRightEnd));
      }
      // remaining area right of the peak
      int newLeftEnd = rightEnd.getLeft() + 2;
      if (newLeftEnd < current.end) {
        areaStack.add(new Area(newLeftEnd, current.end));
      }

      int lowerIndex = leftEnd.getLeft();
      int upperIndex = rightEnd.getLeft();

      // minimum/maximum = min/max of left and right foot
      Triple<Integer, Double, Double> minMaxValues = new ImmutableTriple<>(extremumIndex,
        Math.min(leftEnd.getMiddle(), rightEnd.getMiddle()),
        Math.max(leftEnd.getRight(), rightEnd.getRight()));

      // check whether the left and/or right data point are higher/lower then the right and/or
      // left end for minima/maxima peaks
      if (lowerIndex > 0) {
        Double lowerValue = values.get(lowerIndex - 1);
        if (lowerValue != null && !lowerValue.isNaN()) {
          if (!skipInvalidValues || Double.isFinite(lowerValue)) {
            minMaxValues = updateMinMaxValues(lowerIndex - 1, lowerValue, extremum.getLeft(),
              minMaxValues.getMiddle(), minMaxValues.getRight(), searchType);
          }
        }
      }
      if (upperIndex < values.size() - 1) {
        Double upperValue = values.get(upperIndex + 1);
        if (upperValue != null && !upperValue.isNaN()) {
          if (!skipInvalidValues || Double.isFinite(upperValue)) {
            minMaxValues = updateMinMaxValues(upperIndex + 1, upperValue, minMaxValues.getLeft(),
              minMaxValues.getMiddle(), minMaxValues.getRight(), searchType);
          }
        }
      }

      // minMaxValues.right = maximum of all maxima
      // minMaxValues.middle = minimum of all minima
      double highLowAmplitude = minMaxValues.getRight() - minMaxValues.getMiddle();

      // Strict comparison: a peak whose amplitude equals the current smallest is not added, and
      // flat peaks with zero amplitude are never kept.
      if (minMaxValues.getLeft().equals(extremumIndex) && highLowAmplitude > minPeakSize) {
        Peak<I> peak = createPeak(indexDimension, values.get(extremumIndex), extremumIndex,
          lowerIndex, upperIndex, highLowAmplitude, searchType);
        peaks.add(peak);
        // Keep at most numberOfPeaks, dropping the smallest. For example, with a limit of 3, kept
        // amplitudes 5, 4, 2 and a new 3, the 2 is removed and minPeakSize becomes 3.
        if (peaks.size() >= numberOfPeaks) {
          if (peaks.size() > numberOfPeaks) {
            peaks.remove(peaks.last());
          }
          minPeakSize = peaks.last().getHighLowAmplitude();
        }
      }
    }

    return peaks;
  }

  /**
   * Finds the index with the highest (maximum) or lowest (minimum) value in the given original
   * series values between the given start (inclusive) and end (inclusive) indices. If no value in
   * the interval is above (maximum) or below (minimum) the average of the complete series null is
   * returned.
   */
  private Triple<Integer, Double, Double> findExtremum(List<Double> values, double average,
                                                       int startIndex, int endIndex,
                                                       Peak.PeakType searchType,
                                                       boolean skipInvalidValues) {
    // Index -1 with min +infinity and max -infinity, so the first usable value replaces all three.
    Triple<Integer, Double, Double> extremum = new ImmutableTriple<>(-1,
      Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
    boolean extremumCondition = false;


    for (int i = startIndex; i <= endIndex; i++) {
      Double currentValue = values.get(i);
      if (currentValue != null && !currentValue.isNaN()) {
        if (!skipInvalidValues || Double.isFinite(currentValue)) {
          extremum = updateMinMaxValues(i, currentValue, extremum.getLeft(),
            extremum.getMiddle(), extremum.getRight(), searchType);
          if (searchType == Peak.PeakType.MAXIMUM && currentValue > average ||
            searchType == Peak.PeakType.MINIMUM && currentValue < average) {
            // check if the extremum is above (maximum) or below (minimum) the average of the
            // complete series otherwise no peak found
            extremumCondition = true;
          }
        }
      }
    }

    return extremumCondition ? extremum : null;
  }

  /**
   * Finds the right end of the peak starting at the given extremum index and using the series
   * values. At most the maximum allowed sloppy values are jumped. The search stops at values
   * below (maximum peak)/above (minimum peak) the average of the complete series.
   */
  private Triple<Integer, Double, Double> getRightEndOfPeak(List<Double> values, double average,
                                                            int extremumIndex, int endIndex,
                                                            Peak.PeakType searchType) {

    // The walk starts at the extremum, with min and max both equal to its value. The returned
    // triple is the foot index plus the min and max seen along the walk.
    Triple<Integer, Double, Double> extremum = new ImmutableTriple<>(extremumIndex,
      values.get(extremumIndex), values.get(extremumIndex));

    boolean peak = true;
    int lastIndex = extremumIndex;
    while (peak && lastIndex <= endIndex) {
      peak = false;
      Double lastValue = values.get(lastIndex);
      int nextIndex = lastIndex + 1;
      boolean stopLoop = false;
      // Each pass tests up to sloppyValues + 1 following values. Candidate i is accepted only if
      // its relative change exceeds (i + 1) * minimumChange. Example with minimumChange 0.1,
      // average 0 and lastValue 10: 9.5 fails at 0.05, then 7.5 passes at 0.25 > 0.2, and the walk
      // jumps two values.
      for (int i = 0; !stopLoop && nextIndex <= endIndex && i <= sloppyValues; i++, nextIndex++) {
        Double nextValue = values.get(nextIndex);
        // The loop increment still advances nextIndex, so skipped entries do not use up the sloppy
        // budget.
        if (nextValue == null || skipInvalidValues && !Double.isFinite(nextValue)) {
          i--; // still search for sloppyValues real values
          continue;
        }
        // Crossing the average ends the peak at once, even inside the sloppy window.
        if (searchType == Peak.PeakType.MAXIMUM && nextValue < average ||
            searchType == Peak.PeakType.MINIMUM && nextValue > average) {
          peak = false;
          // stop at the earliest index above/below the average
          stopLoop = true;
        } else {
          double relativeChange = lastValue - nextValue;
          // A non-zero change means the two values differ, so at least one distance to the average
          // is non-zero and the division is never by zero.
          if (Math.abs(relativeChange) > 0 && Double.isFinite(relativeChange)) {
            double referenceValue = Math.abs(lastValue - average) > 0 ?
                                     lastValue - average : nextValue - average;
            relativeChange /= Math.abs(referenceValue);
          }
          // For maxima, a positive change means the values fall away from the peak. For minima the
          // sign is flipped so that rising values count.
          if (searchType == Peak.PeakType.MINIMUM) { // in case of a minimum peak invert the sign
            relativeChange *= -1;
          }
          if (relativeChange > (i + 1) * minimumChange) {
            lastIndex = nextIndex;
            extremum = updateMinMaxValues(lastIndex, values.get(lastIndex),
              extremum.getLeft(), extremum.getMiddle(), extremum.getRight(), searchType);
            peak = true;
            stopLoop = true;
          }
        }
      }
    }

    // if the algorithm ran to the end of the area the end index is returned
    if (lastIndex >= endIndex) {
      return new ImmutableTriple<>(endIndex, extremum.getMiddle(), extremum.getRight());
    }
    return new ImmutableTriple<>(lastIndex, extremum.getMiddle(), extremum.getRight());
  }

  /**
   * Finds the left end of the peak starting at the given extremum index and using the series
   * values. At most the maximum allowed sloppy values are jumped. The search stops at values
   * below (maximum peak)/above (minimum peak) the average of the complete series.
   */
  private Triple<Integer, Double, Double> getLeftEndOfPeak(List<Double> values, double average,
                                                           int extremumIndex, int startIndex,
                                                           Peak.PeakType searchType) {
    // Mirror of getRightEndOfPeak, walking towards startIndex.
    Triple<Integer, Double, Double> extremum = new ImmutableTriple<>(extremumIndex,
      values.get(extremumIndex), values.get(extremumIndex));

    boolean peak = true;
    int lastIndex = extremumIndex;
    while (peak && lastIndex >= startIndex) {
      peak = false;
      double lastValue = values.get(lastIndex);
      int nextIndex = lastIndex - 1;
      boolean stopLoop = false;
      for (int i = 0; !stopLoop && nextIndex >= startIndex && i <= sloppyValues; i++, nextIndex--) {
        Double nextValue = values.get(nextIndex);
        if (nextValue == null || skipInvalidValues && !Double.isFinite(nextValue)) {
          i--; // still search for sloppyValues real values
          continue;
        }
        if (searchType == Peak.PeakType.MAXIMUM && nextValue < average ||
            searchType == Peak.PeakType.MINIMUM && nextValue > average) {
          peak = false;
          // stop at the earliest index above/below the average
          stopLoop = true;
        } else {
          double relativeChange = lastValue - nextValue;
          if (Math.abs(relativeChange) > 0 && Double.isFinite(relativeChange)) {
            double referenceValue = Math.abs(lastValue - average) > 0 ?
                                     lastValue - average : nextValue - average;
            relativeChange /= Math.abs(referenceValue);
          }
          if (searchType == Peak.PeakType.MINIMUM) { // in case of a minimum peak invert the sign
            relativeChange *= -1;
          }
          // Same scaled threshold as the right walk: skipping values demands a proportionally
          // larger step.
          if (relativeChange > (i + 1) * minimumChange) {
            lastIndex = nextIndex;
            extremum = updateMinMaxValues(lastIndex, values.get(lastIndex),
              extremum.getLeft(), extremum.getMiddle(), extremum.getRight(), searchType);
            peak = true;
            stopLoop = true;
          }
        }
      }
    }

    // if the algorithm ran to the beginning of the area the start index is returned
    if (lastIndex <= startIndex) {
      return new ImmutableTriple<>(startIndex, extremum.getMiddle(), extremum.getRight());
    }
    return new ImmutableTriple<>(lastIndex, extremum.getMiddle(), extremum.getRight());
  }

  /**
   * A not yet searched section of the series; start and end are inclusive indices.
   */
  private class Area {
    private int start;
    private int end;

    private Area(int start, int end) {
      this.start = start;
      this.end = end;
    }

    @Override
    public String toString() {
      return "start: " + start + ", end: " + end;
    }
  }

}
