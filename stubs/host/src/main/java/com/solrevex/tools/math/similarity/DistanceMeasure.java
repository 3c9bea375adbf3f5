/*
 * Stand-in for the absent host program: the distance between two points; Euclidean unless a
 * subclass measures otherwise.
 */
package com.solrevex.tools.math.similarity;

import java.io.Serializable;

public class DistanceMeasure implements Serializable {

	private static final long serialVersionUID = 1L;

	public double calculateDistance(double[] value1, double[] value2) {
		double sum = 0;
		for (int i = 0; i < value1.length; i++) {
			double difference = value1[i] - value2[i];
			sum += difference * difference;
		}
		return Math.sqrt(sum);
	}
}
