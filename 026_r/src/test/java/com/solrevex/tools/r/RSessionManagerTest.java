/*
 * Tests take R sessions from RSessionManager, run R code through them and release them again. They
 * check three things: variables, console output routed to listeners, and package installation.
 * useTemporaryUserDir runs once before all tests, so the user directory property names a JUnit
 * temporary folder before any test acquires a session. Each test releases the session it takes.
 */
package com.solrevex.tools.r;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.operator.OperatorException;
import com.solrevex.tools.FileSystemService;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sessions in native R (JRI), as RSessionManager hands them out. */
class RSessionManagerTest {

	@TempDir
	static Path userDir;

	@BeforeAll
	static void useTemporaryUserDir() {
		// JUnit fills a static @TempDir field before @BeforeAll methods run, so userDir already
		// names a real folder here.
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, userDir.toString());
	}

	@Test
	void sessionRunsRCodeAndForgetsItsVariablesOnRelease() throws Exception {
		RSession session = RSessionManager.acquireSession();
		RecordingListener.runJobs(session);
		assertTrue(RTools.isExisting("x", session));
		assertFalse(RTools.isExisting("y", session));

		// After release, the same session object reports no defined variables, so the x that
		// runJobs assigned is gone.
		RSessionManager.releaseSession(session);
		assertEquals(0, session.getDefinedVariables().length);
		assertFalse(RTools.isExisting("x", session));
	}

	@Test
	void consoleSessionHandsConsoleOutputToListeners() throws Exception {
		// acquireSession(true) is the variant under test here: print() output reaches the
		// listener's output list and message() text its errors list, one entry per line.
		RSession session = RSessionManager.acquireSession(true);
		RecordingListener listener = new RecordingListener();
		session.registerSessionListener(listener);
		session.execute("print(1:3); message('note')");
		assertEquals(List.of("[1] 1 2 3"), listener.output);
		assertEquals(List.of("note"), listener.errors);
		RSessionManager.releaseSession(session);
	}

	@Test
	void installPackageSkipsAPackageThatIsThereAndInstallsOneThatIsNot() throws Exception {
		RSession session = RSessionManager.acquireSession();
		// every new session has mlr installed and loaded
		assertTrue(RTools.isExisting("makeLearner", session));
		RecordingListener listener = new RecordingListener();
		session.registerSessionListener(listener);
		// mlr is already loaded, so installing it must execute nothing: the listener's execution
		// count stays at zero, and the unreachable repository URL raises no error.
		RTools.installPackage(session, "mlr", "file:///nonexistent");
		assertEquals(0, listener.executions);

		// A package that is not there does go to the nonexistent repository. The outer message
		// names the package, while the wrapped cause carries R's own "cannot open" text.
		OperatorException error = assertThrows(OperatorException.class,
				() -> RTools.installPackage(session, "notapackage", "file:///nonexistent"));
		assertEquals("Could not install package notapackage.", error.getMessage());
		assertTrue(error.getCause().getMessage().contains("cannot open"), error.getCause().getMessage());
		RSessionManager.releaseSession(session);
	}
}
