/*
 * Stand-in for the absent host program: one cluster of a cluster model and the number of examples
 * assigned to it.
 */
package com.solrevex.operator.clustering;

import java.io.Serializable;

public class Cluster implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int clusterId;
	private int numberOfExamples;

	public Cluster(int clusterId) {
		this.clusterId = clusterId;
	}

	public int getClusterId() {
		return clusterId;
	}

	public int getNumberOfExamples() {
		return numberOfExamples;
	}

	void countExample() {
		numberOfExamples++;
	}
}
