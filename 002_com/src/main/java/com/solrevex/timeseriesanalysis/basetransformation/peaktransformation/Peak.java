package com.solrevex.timeseriesanalysis.basetransformation.peaktransformation;

/**
 * Data object for the data model. Stores all specific information about a single peak.
 * Every value is inclusive the left and right index!
 */
public abstract class Peak<I> implements Comparable<Peak<I>>{

  protected double extremumValue;
  protected int extremumSeriesIndex;
  protected I extremumIndexValue;
  /**
   * Series indices are stored as double because the center can fall halfway between two indices.
   */
  protected double leftSeriesIndex;
  protected I leftIndexValue;
  protected double rightSeriesIndex;
  protected I rightIndexValue;
  /**
   * Mean of the left and right series index; for example, 3 and 6 give 4.5.
   */
  protected double centerSeriesIndices;
  protected I centerIndexValues;

  protected double highLowAmplitude;

  protected PeakType peakType;

  public enum PeakType {
    MAXIMUM(1.), MINIMUM(-1.), NO_PEAK(0.);

    private double indicatorValue;

    PeakType(double indicatorValue) {
      this.indicatorValue = indicatorValue;
    }

    public double indicatorValue() {
      return this.indicatorValue;
    }

    @Override
    public String toString() {
      return super.toString().toLowerCase().replace("_", " ");
    }
  }

  public Peak(double value, int extremumIndex, I extremumIndexValue, int leftIndex,
              I leftIndexValue, int rightIndex, I rightIndexValue, double highLowAmplitude, 
              PeakType peakType) {
    this.extremumValue = value;
    this.extremumSeriesIndex = extremumIndex;
    this.extremumIndexValue = extremumIndexValue;
    this.leftSeriesIndex = leftIndex;
    this.leftIndexValue = leftIndexValue;
    this.rightSeriesIndex = rightIndex;
    this.rightIndexValue = rightIndexValue;
    // Must be set before calcCenterIndexValues runs on the next line, because PeakDefaultIndex
    // reads this field there.
    this.centerSeriesIndices = (leftIndex + rightIndex) / 2.;
    this.centerIndexValues = calcCenterIndexValues(leftIndexValue, rightIndexValue);
    this.highLowAmplitude = highLowAmplitude;
    this.peakType = peakType;
  }

  /**
   * Called from the constructor; centerSeriesIndices is already set at that point.
   */
  protected abstract I calcCenterIndexValues(I leftIndexValue, I rightIndexValue);

  // ----- Getter -----

  public double getExtremumValue() {
    return extremumValue;
  }

  public double getExtremumSeriesIndex() {
    return extremumSeriesIndex;
  }

  public I getExtremumIndexValue() {
    return extremumIndexValue;
  }

  public double getLeftSeriesIndex() {
    return leftSeriesIndex;
  }

  public I getLeftIndexValue() {
    return leftIndexValue;
  }

  public double getRightSeriesIndex() {
    return rightSeriesIndex;
  }

  public I getRightIndexValue() {
    return rightIndexValue;
  }

  public double getSeriesIndexWidth() {
    return rightSeriesIndex - leftSeriesIndex;
  }

  /**
   * Returns the width of the peak measured in the index values.
   */
  public abstract double getWidth();

  public double getCenterSeriesIndices() {
    return centerSeriesIndices;
  }

  public I getCenterIndexValues() {
    return centerIndexValues;
  }

  /**
   * Returns the height of the peak, e.g. the distance between the highest and lowest value of the
   * peak.
   */
  public double getHighLowAmplitude() {
    return highLowAmplitude;
  }


  public PeakType getPeakType() {
    return peakType;
  }

  public double getPeakTypeIndicator() {
    return peakType.indicatorValue();
  }


  // ----- Other methods -----

  /**
   * Sorts peaks descending with respect to their high-lowAmplitude. If the high-lowAmplitudes are
   * equal, it sorts with respect to its center index.
   */
  @Override
  public int compareTo(Peak<I> a) {
    // Larger amplitude sorts first, so last() in a sorted set is the smallest peak. Ties are
    // ordered by ascending center. Peaks equal in both compare as 0, and a TreeSet keeps only the
    // first of them.
    int sign = (int) Math.signum(a.highLowAmplitude - this.highLowAmplitude);
    if (sign == 0) {
      sign = (int) Math.signum(this.centerSeriesIndices - a.centerSeriesIndices);
    }
    return sign;
  }
  
  @Override
  public String toString() {
    return "Peak (index: " + extremumSeriesIndex + ", value: " + extremumValue + ", type: " 
      + peakType + ", left/right index: " + leftSeriesIndex + "/" + rightSeriesIndex
      + ", width: " + getSeriesIndexWidth() + ", center: " + centerSeriesIndices
      + ", high-low-Amplitude: " + highLowAmplitude + ")";
  }
}
