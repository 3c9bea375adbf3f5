/*
 * Peak whose index values are real numbers: center and width come from the left and right index
 * values, not from the series positions, so unevenly spaced indices are measured correctly.
 */
package com.solrevex.timeseriesanalysis.basetransformation.peaktransformation;

public class PeakRealIndex extends Peak<Double> {

  public PeakRealIndex(double value, int extremumIndex, Double extremumIndexValue, int leftIndex,
                       Double leftIndexValue, int rightIndex, Double rightIndexValue,
                       double highLowAmplitude, PeakType peakType) {
    super(value, extremumIndex, extremumIndexValue, leftIndex, leftIndexValue, rightIndex,
      rightIndexValue, highLowAmplitude, peakType);
  }

  @Override
  protected Double calcCenterIndexValues(Double leftIndexValue, Double rightIndexValue) {
    // Midpoint of the two feet, e.g. 1.0 and 4.0 give 2.5.
    return (leftIndexValue + rightIndexValue) / 2;
  }

  @Override
  public double getWidth() {
    // Feet at 1.0 and 4.0 give width 3.0.
    return this.rightIndexValue - this.leftIndexValue;
  }


}
