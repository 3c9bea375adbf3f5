/*
 * Checks that loading the plug-in's entry class fails in static initialization, and that the cause
 * chain is exactly a RuntimeException wrapping a GeneralSecurityException.
 */
package com.solrevex.extension.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

/** The plug-in's start is refused by its integrity check: this build is not signed. */
class PluginInitRemoteRepositoryTest {

	@Test
	void theIntegrityCheckRefusesThePlugIn() {
		// Class.forName initializes the class, so an exception thrown by its static initializer
		// arrives wrapped in ExceptionInInitializerError; the name is built from this test's
		// package.
		ExceptionInInitializerError refused = assertThrows(ExceptionInInitializerError.class,
				() -> Class.forName(PluginInitRemoteRepositoryTest.class.getPackageName() + ".PluginInitRemoteRepository"));
		// Compares exact classes, so a subclass of RuntimeException as the cause would fail the
		// test.
		assertEquals(RuntimeException.class, refused.getCause().getClass());
		assertTrue(refused.getCause().getCause() instanceof GeneralSecurityException);
	}
}
