/*
 * Stand-in for the absent host program: the constraints licences put on the studio.
 */
package com.solrevex.license;

import com.solrevex.license.product.Constraint;
import com.solrevex.license.product.MaximumConstraint;

public final class LicenseConstants {

	/** The most data rows an operator may take in. */
	public static final Constraint<Integer, Integer> DATA_ROW_CONSTRAINT = new MaximumConstraint("data_rows");

	/** The most threads (logical processors) the program may use. */
	public static final Constraint<Integer, Integer> THREAD_CONSTRAINT = new MaximumConstraint("logical_processors");

	/** The most processes that may run at the same time. */
	public static final Constraint<Integer, Integer> PARALLEL_PROCESSES_CONSTRAINT = new MaximumConstraint("parallel_processes");

	private LicenseConstants() {}
}
