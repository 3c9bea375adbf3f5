package com.solrevex.extension.modelsimulator.operator.clustering;

import com.solrevex.tools.Tools;

import java.io.Serializable;

/**
 * Holds the attribute name to identify the attribute and the computed difference value between a centroid value and
 * the attribute mean.
 *
 */
public class ClusterAttributeDifference implements Comparable<ClusterAttributeDifference>, Serializable {

	/**
	 * Keep this value unchanged so previously serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -3245605104206009673L;
	private String attributeName;
	private double difference;

	/**
	 * Computes the relative difference between the min max normalized centroid value and attribute mean.
	 * 
	 * @param name
	 *            the name of the attribute
	 * @param attributeMean
	 *            the mean of the attribute
	 * @param minA
	 *            the minimum value of the attribute
	 * @param maxA
	 *            the maximum value of the attribute
	 * @param centroidValue
	 *            the centroid value
	 */
	ClusterAttributeDifference(String name, double attributeMean, double minA, double maxA, double centroidValue) {
		this.attributeName = name;

		// normalize centroids for large value differences due to prior normalization for clustering
		double normCentroidValue = (centroidValue - minA) / (maxA - minA);
		double normAttributeMean = (attributeMean - minA) / (maxA - minA);
		// Relative change of the min-max scaled centroid against the scaled mean. With min 0, max
		// 10, mean 4 and centroid 6, this compares 0.6 with 0.4, a difference of 0.5.
		this.difference = (normCentroidValue - normAttributeMean) / normAttributeMean;
	}

	/**
	 * Returns the name of the attribute
	 * 
	 * @return the name of the attribute
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Returns the difference between the centroid value and the population mean
	 * 
	 * @return the difference to the population mean
	 */
	public double getDifference() {
		return difference;
	}

	/**
	 * Compares two differences enabling inverse sorting (based on absolute values)
	 * 
	 * @param o
	 *            the other cluster attribute difference
	 */
	@Override
	public int compareTo(ClusterAttributeDifference o) {
		// The arguments are swapped so sorting puts the largest absolute difference first, e.g.
		// -0.8 before 0.5. The sign plays no part in the order.
		return Double.compare(Math.abs(o.difference), Math.abs(this.difference));
	}

	@Override
	public String toString() {
		return attributeName + " (diff: " + Tools.formatIntegerIfPossible(difference) + ")";
	}

}
