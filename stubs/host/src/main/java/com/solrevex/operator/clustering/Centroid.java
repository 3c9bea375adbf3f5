/*
 * Stand-in for the absent host program: the centre of a cluster, the mean of the points assigned
 * to it.
 */
package com.solrevex.operator.clustering;

import java.io.Serializable;

public class Centroid implements Serializable {

	private static final long serialVersionUID = 1L;

	private double[] centroid;
	private final double[] sum;
	private int count;

	public Centroid(int numberOfDimensions) {
		centroid = new double[numberOfDimensions];
		sum = new double[numberOfDimensions];
	}

	public double[] getCentroid() {
		return centroid;
	}

	public void setCentroid(double[] coordinates) {
		this.centroid = coordinates.clone();
	}

	/** Adds a point to the mean computed by finishAssign. */
	public void assignExample(double[] values) {
		for (int i = 0; i < sum.length; i++) {
			sum[i] += values[i];
		}
		count++;
	}

	/** The centroid becomes the mean of the assigned points (it stays as it is if there are none). */
	public void finishAssign() {
		if (count > 0) {
			for (int i = 0; i < sum.length; i++) {
				centroid[i] = sum[i] / count;
			}
		}
	}
}
