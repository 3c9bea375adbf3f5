/*
 * Holds one gain result: a model's outcome compared with the outcome of choosing the best class,
 * over a number of data points, ordered by gain.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

public class GainValue implements Comparable<GainValue> {

	private String bestClass;
	private double outcomeForBestClass;
	private double modelOutcome;
	private long numberOfDataPoints;

	GainValue(final String bestClass, final double outcomeForBestClass, final double modelOutcome, final long numberOfDataPoints) {
		this.bestClass = bestClass;
		this.outcomeForBestClass = outcomeForBestClass;
		this.modelOutcome = modelOutcome;
		this.numberOfDataPoints = numberOfDataPoints;
	}

	String getBestClass() {
		return bestClass;
	}

	double getGain() {
		return modelOutcome - outcomeForBestClass;
	}

	double getAverageGain() {
		// A model outcome of 1200 against 1000 for the best class gives a gain of 200, and over 50
		// points an average of 4. A count of zero gives infinity or NaN, because the division is
		// done in double arithmetic.
		return getGain() / numberOfDataPoints;
	}

	double getOutcomeForBestClass() {
		return outcomeForBestClass;
	}

	double getModelOutcome() {
		return modelOutcome;
	}

	@Override
	public int compareTo(final GainValue o) {
		return Double.compare(getGain(), o.getGain());
	}

}
