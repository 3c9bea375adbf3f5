package com.solrevex.timeseriesanalysis.basetransformation.peaktransformation;

import com.solrevex.timeseriesanalysis.basetransformation.SeriesBaseTransformation;
import com.solrevex.timeseriesanalysis.datamodel.series.interfaces.IRealValuesSeries;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Maps a real-valued series to a real-valued series over the same index type. The extraction
 * method picks maxima, minima or both. Peaks are ranked by high-low-amplitude, and the optional
 * indicator series marks each extracted peak index with its peak type and every other index with
 * NO_PEAK.
 */
public interface SeriesPeakTransformation<I extends Serializable> extends
                                         SeriesBaseTransformation<IRealValuesSeries<I>,
                                           IRealValuesSeries<I>> {


  /**
   * Extracts the highest/strongest peaks of this series, sorted by their high-low-amplitude.
   * @param series, the input {@link IRealValuesSeries} for which the peaks will be extracted
   */
  @Override
  IRealValuesSeries<I> compute(IRealValuesSeries<I> series);

  /**
   * Sets the flag to create an additional indicator series for maxima/minima peaks. The peak
   * indicator series holds the {@link Peak.PeakType} at the extracted maxima and minima peak
   * indices and {@link Peak.PeakType#NO_PEAK} at all other indices.
   */
  void setAddPeakSeries(boolean addPeakSeries);

  /**
   * Gets the flag to create an additional indicator series for maxima/minima peaks.
   */
  boolean addPeakSeries();

  /**
   * Sets the flag to skip all non-finite (infinite, NaN) data points in the provided series.
   */
  void setSkipInvalidValues(boolean skipInvalidValues);

  /**
   * Gets the flag to skip all non-finite (infinite, NaN) data points in the provided series.
   */
  boolean isSkipInvalidValues();

  /**
   * Sets the new extraction method.
   */
  void setExtractionMethod(AbstractPeakTransformation.PeakExtractionMethod extractionMethod);

  /**
   * Gets the current peak extraction method.
   */
  AbstractPeakTransformation.PeakExtractionMethod getExtractionMethod();

  /**
   * Sets the new number of peaks to be extracted.
   */
  void setNumberOfPeaksToBeExtracted(int numberOfPeaks);

  /**
   * Gets the number of peaks to be extracted.
   */
  int getNumberOfPeaksToBeExtracted();

  /**
   * Returns a map of series ids and associated peaks.
   */
  Map<String, List<Peak<I>>> getPeaksMap();
}
