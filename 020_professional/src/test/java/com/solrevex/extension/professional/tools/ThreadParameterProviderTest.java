/*
 * Checks that ThreadParameterProvider reads the thread and parallel process limits from the
 * license. It also checks that, once registered, the provider makes ParameterService return the
 * smaller of the core count and the license limit as each setting's default. The expected values
 * come from the same license manager and product the provider asks. This way the test follows
 * whichever license is active.
 */
package com.solrevex.extension.professional.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.license.LicenseConstants;
import com.solrevex.license.LicenseManager;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.product.Product;
import com.solrevex.studio.internal.ParameterServiceRegistry;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.ParameterService;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThreadParameterProviderTest {

	@Test
	void threadSettingsTakeTheirMaximaAndDefaultsFromTheLicense(@TempDir Path userDir) throws Exception {
		// Points the settings storage at a fresh folder, so no setting saved earlier can hide the
		// defaults the provider gives.
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, userDir.toString());
		LicenseManager manager = LicenseManagerRegistry.INSTANCE.get();
		Product product = ProductConstraintManager.INSTANCE.getProduct();
		// Read without catching an unrestricted constraint, so this test needs a license that sets
		// both limits; the provider itself would answer Integer.MAX_VALUE there.
		int threads = manager.getConstraintValue(product, LicenseConstants.THREAD_CONSTRAINT);
		int processes = manager.getConstraintValue(product, LicenseConstants.PARALLEL_PROCESSES_CONSTRAINT);
		assertEquals(threads, ThreadParameterProvider.getNumberOfAllowedThreads());
		assertEquals(threads, ThreadParameterProvider.getNumberOfAllowedBackgroundThreads());
		assertEquals(processes, ThreadParameterProvider.getNumberOfAllowedParallelProcesses());

		// After registration, ParameterService takes the defaults of the three keys below from the
		// provider.
		ParameterServiceRegistry.INSTANCE.register(new ThreadParameterProvider());
		int cores = Runtime.getRuntime().availableProcessors();
		// On a machine with 8 cores and a license allowing 4 threads, the expected default is "4";
		// with 2 cores it is "2".
		assertEquals(String.valueOf(Math.min(cores, threads)), ParameterService.getParameterValue(ThreadParameterProvider.NUMBER_OF_THREADS));
		assertEquals(String.valueOf(Math.min(cores, processes)), ParameterService.getParameterValue(ThreadParameterProvider.NUMBER_OF_PROCESSES));
		// The background setting uses the same thread limit as the foreground one.
		assertEquals(String.valueOf(Math.min(cores, threads)),
				ParameterService.getParameterValue(ThreadParameterProvider.NUMBER_OF_THREADS_BACKGROUND));
	}
}
