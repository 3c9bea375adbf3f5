/*
 * Peak over plain series positions: the constructor passes each series index again as its index
 * value, so center and width come straight from the positions.
 */
package com.solrevex.timeseriesanalysis.basetransformation.peaktransformation;

public class PeakDefaultIndex extends Peak<Integer> {

  public PeakDefaultIndex(double value, int index, int leftIndex, int rightIndex, 
                          double highLowAmplitude, PeakType peakType) {
    super(value, index, index, leftIndex, leftIndex, rightIndex, rightIndex, 
      highLowAmplitude, peakType);
  }

  @Override
  protected Integer calcCenterIndexValues(Integer leftIndexValue, Integer rightIndexValue) {
    // Reads the field the base constructor sets before calling this method; the cast truncates, so
    // feet 3 and 6 give center 4.5, stored as 4.
    return (int) this.centerSeriesIndices;
  }

  @Override
  public double getWidth() {
    return this.getSeriesIndexWidth();
  }

}
