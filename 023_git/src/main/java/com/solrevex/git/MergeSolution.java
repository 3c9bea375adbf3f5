package com.solrevex.git;

import java.util.function.BiFunction;

/**
 * Solution of one merge conflict: take our or their version, and optionally keep the other version beside it under a
 * new name.
 */
public class MergeSolution {

	private static final MergeSolution OURS = new MergeSolution(true, null);
	private static final MergeSolution THEIRS = new MergeSolution(false, null);

	private final boolean useOurs;
	private final BiFunction<String, String, String> keptNameSupplier;

	/**
	 * @param useOurs          true to take our version, false to take theirs
	 * @param keptNameSupplier gives the name for the other version from the file name and a suffix ("", "1", "2",
	 *                         ...) that makes it unique; null to drop the other version
	 */
	public MergeSolution(boolean useOurs, BiFunction<String, String, String> keptNameSupplier) {
		this.useOurs = useOurs;
		this.keptNameSupplier = keptNameSupplier;
	}

	/** @return a solution that takes our version */
	public static MergeSolution solveUsingOurs() {
		return OURS;
	}

	/** @return a solution that takes their version */
	public static MergeSolution solveUsingTheirs() {
		return THEIRS;
	}

	/** @return true if our version wins */
	public boolean isUseOurs() {
		return useOurs;
	}

	/** @return true if the losing version is kept under a new name */
	public boolean isKeepOther() {
		return keptNameSupplier != null;
	}

	/** @return the function (file name, suffix) -&gt; name of the kept version */
	public BiFunction<String, String, String> getKeptNameSupplier() {
		return keptNameSupplier;
	}
}
