package com.solrevex.timeseriesanalysis.window;

/**
 * A window on a real index from a start value (inclusive) to an end value (exclusive).
 */
public class RealIndexWindow extends IndexValuesWindow<Double> {

	private static final long serialVersionUID = -2230577386389950306L;

	public RealIndexWindow(Double start, Double end) {
		super(start, end);
	}
}
