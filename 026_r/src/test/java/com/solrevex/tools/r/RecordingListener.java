/*
 * Collects what an RSession reports to its listeners: output, error and warning lines go into
 * separate lists, executions are counted, and the other callbacks are ignored. runJobs registers a
 * fresh instance on the given session and drives the checks shared by the session tests through
 * it. Because of that, a caller's own listener on the same session sees the same events.
 */
package com.solrevex.tools.r;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records what a session tells its listeners. */
class RecordingListener implements RSessionListener {
	/**
	 * Lines are appended in the order the session reports them and are never cleared, so indexes
	 * in runJobs count from the first call.
	 */
	final List<String> output = new ArrayList<>();
	final List<String> errors = new ArrayList<>();
	final List<String> warnings = new ArrayList<>();
	int executions;

	public void informOutput(String[] lines) { output.addAll(Arrays.asList(lines)); }
	public void informErrors(String[] lines) { errors.addAll(Arrays.asList(lines)); }
	public void informWarnings(String[] lines) { warnings.addAll(Arrays.asList(lines)); }
	public void informAssignment(RSession session) {}
	public void informEvaluation(RSession session) {}
	public void informExecution(RSession session) { executions++; }
	public void informInterpretation(RSession session) {}
	public void informHelpChange(URL url) {}
	public void notifyPlotListener(RPlotPainter plotter) {}

	/** The jobs every session does: assign, evaluate, list, interpret with output, fail on errors. */
	static void runJobs(RSession session) throws Exception {
		RecordingListener listener = new RecordingListener();
		session.registerSessionListener(listener);
		session.assign("x", 2.5);
		session.assign("s", "say \"hi\"");
		assertEquals(5.0, session.eval("x * 2").asDouble());
		assertEquals("say \"hi\"!", session.eval("paste0(s, '!')").asString());
		assertTrue(Arrays.asList(session.getDefinedVariables()).containsAll(List.of("s", "x")));

		// interpret echoes a bare expression the way print does, so x yields "[1] 2.5". cat
		// separates its arguments with a space, which leaves a trailing space before the newline.
		// The warning goes only to the warnings list.
		session.interpret("x\ncat(s, '\\n'); warning('careful')");
		assertEquals(List.of("[1] 2.5", "say \"hi\" "), listener.output);
		assertEquals(List.of("careful"), listener.warnings);
		// stop() ends interpretation with an exception whose message is the bare R error text. The
		// print before it has already reached the listener as the third output line.
		RSessionException error = assertThrows(RSessionException.class, () -> session.interpret("print(1); stop('broken')"));
		assertEquals("broken", error.getMessage());
		assertEquals(List.of("broken"), listener.errors);
		assertEquals("[1] 1", listener.output.get(2));

		// eval reports R errors by exception too, with R's text inside the message; execute throws
		// with the bare message.
		error = assertThrows(RSessionException.class, () -> session.eval("log('a')"));
		assertTrue(error.getMessage().contains("non-numeric argument"), error.getMessage());
		assertEquals("broken", assertThrows(RSessionException.class, () -> session.execute("stop('broken')")).getMessage());
	}
}
