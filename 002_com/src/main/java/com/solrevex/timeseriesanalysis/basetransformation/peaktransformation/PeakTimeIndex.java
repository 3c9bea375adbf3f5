/*
 * Peak over Instant index values: the center is the instant halfway between the left and right
 * feet, and the width is the time between them in milliseconds, independent of series positions.
 */
package com.solrevex.timeseriesanalysis.basetransformation.peaktransformation;

import java.time.Duration;
import java.time.Instant;

public class PeakTimeIndex extends Peak<Instant> {

  public PeakTimeIndex(double value, int extremumIndex, Instant extremumIndexValue, int leftIndex,
                       Instant leftIndexValue, int rightIndex, Instant rightIndexValue,
                       double highLowAmplitude, PeakType peakType) {
    super(value, extremumIndex, extremumIndexValue, leftIndex, leftIndexValue, rightIndex, 
      rightIndexValue, highLowAmplitude, peakType);
  }

  @Override
  protected Instant calcCenterIndexValues(Instant leftIndexValue, Instant rightIndexValue) {
    // Adds half the span to the left foot, so feet three seconds apart give a center one and a
    // half seconds after the left foot.
    return leftIndexValue.plus(Duration.between(leftIndexValue, rightIndexValue).dividedBy(2));
  }

  @Override
  public double getWidth() {
    // toMillis drops sub-millisecond parts, so a three-second peak gives 3000.0.
    return Duration.between(leftIndexValue, rightIndexValue).toMillis();
  }

}
