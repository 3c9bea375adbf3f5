/*
 * Stand-in for the absent H2O extension's cluster manager: the stand-in's learners run in this
 * program, so the cluster counts as started.
 */
package com.solrevex.h2o;

public final class ClusterManager {

	private ClusterManager() {}

	public static boolean isClusterStarted() {
		return true;
	}

	public static void startCluster() {
		// nothing to start
	}
}
