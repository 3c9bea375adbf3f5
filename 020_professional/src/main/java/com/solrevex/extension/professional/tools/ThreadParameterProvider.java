package com.solrevex.extension.professional.tools;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.license.ConstraintNotRestrictedException;
import com.solrevex.license.LicenseConstants;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.product.Constraint;
import com.solrevex.studio.internal.ParameterServiceProvider;

/**
 * Gives the thread settings defaults within the limits of the active license: as many threads (and
 * processes) as the machine has cores, but no more than the license allows.
 */
public class ThreadParameterProvider implements ParameterServiceProvider {

	public static final String NUMBER_OF_THREADS = "solrevex.general.number_of_threads";
	public static final String NUMBER_OF_PROCESSES = "solrevex.general.number_of_processes";
	public static final String NUMBER_OF_THREADS_BACKGROUND = "solrevex.general.number_of_threads_background";

	@Override
	public String getDefaultValue(String key) {
		int allowed;
		switch (key) {
			case NUMBER_OF_THREADS:
				allowed = getNumberOfAllowedThreads();
				break;
			case NUMBER_OF_PROCESSES:
				allowed = getNumberOfAllowedParallelProcesses();
				break;
			case NUMBER_OF_THREADS_BACKGROUND:
				allowed = getNumberOfAllowedBackgroundThreads();
				break;
			default:
				return null;
		}
		return String.valueOf(Math.min(Runtime.getRuntime().availableProcessors(), allowed));
	}

	/** The threads the license allows; {@link Integer#MAX_VALUE} if it sets no limit. */
	public static int getNumberOfAllowedThreads() {
		return getLimit(LicenseConstants.THREAD_CONSTRAINT);
	}

	/** The processes the license allows to run at the same time. */
	public static int getNumberOfAllowedParallelProcesses() {
		return getLimit(LicenseConstants.PARALLEL_PROCESSES_CONSTRAINT);
	}

	/** Background work runs on threads too, so the thread limit holds for it. */
	public static int getNumberOfAllowedBackgroundThreads() {
		return getLimit(LicenseConstants.THREAD_CONSTRAINT);
	}

	private static int getLimit(Constraint<Integer, Integer> constraint) {
		try {
			return LicenseManagerRegistry.INSTANCE.get().getConstraintValue(ProductConstraintManager.INSTANCE.getProduct(), constraint);
		} catch (ConstraintNotRestrictedException e) {
			return Integer.MAX_VALUE;
		}
	}
}
