/*
 * Holds one histogram bin together with its frequency. Both bounds are inclusive, so a bin from 1
 * to 2 contains 1, 1.5 and 2.
 */
package com.solrevex.net;

/**
 * A structure for bins that also contain their frequency.
 * 
 */
public class BinWithFrequency {

	final double lowerBound;
	final double upperBound;
	final double frequency;

	public BinWithFrequency(double lowerBound, double upperBound, double frequency) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.frequency = frequency;
	}

	public double getLowerBound() {
		return lowerBound;
	}

	public double getUpperBound() {
		return upperBound;
	}

	public double getFrequency() {
		return frequency;
	}

	/**
	 * Equal bounds mean the bin covers exactly one value.
	 */
	public boolean isSingleElementBin() {
		return lowerBound == upperBound;
	}

	/**
	 * An infinite upper bound marks an open-ended rest bin.
	 */
	public boolean isRestBin() {
		return Double.isInfinite(upperBound);
	}

	public boolean contains(double value) {
		if (value > lowerBound && value < upperBound || value == lowerBound || value == upperBound) {
			return true;
		}
		return false;
	}

}
