package com.solrevex.tools.r;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngine;
import org.rosuda.REngine.REngineCallbacks;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.REngineOutputInterface;

/**
 * An R session in native R through JRI. R runs once a process, so all JRI sessions share one
 * engine and its workspace, and their calls run one at a time on one thread whose stack is large
 * enough for R. The engine's adapter (org.rosuda.REngine.JRI.JRIEngine) comes with R's rJava
 * package and is loaded by name. What R prints to its console reaches the listeners of a console
 * session, line by line; interpreted code reaches the listeners of every session.
 */
public class JRIRSession extends AbstractRSession {

	private static final ExecutorService R_THREAD = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(null, task, "R", 64L << 20);
		thread.setDaemon(true);
		return thread;
	});
	private static REngine sharedEngine;
	private static JRIRSession current;

	private final boolean consoleSession;
	private final StringBuilder[] consoleLines = { new StringBuilder(), new StringBuilder() };

	public JRIRSession(boolean consoleSession) throws REXPMismatchException, REngineException {
		super(startEngine());
		this.consoleSession = consoleSession;
	}

	private static synchronized REngine startEngine() throws REngineException {
		if (sharedEngine == null) {
			try {
				sharedEngine = REngine.engineForClass("org.rosuda.REngine.JRI.JRIEngine",
						new String[] { "--no-save", "--quiet" }, new Console(), false);
			} catch (ReflectiveOperationException e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				throw new REngineException(null, "Native R could not be started: " + cause, cause);
			}
		}
		return sharedEngine;
	}

	@Override
	protected <T> T call(Call<T> call) throws RSessionException {
		try {
			return R_THREAD.submit(() -> {
				current = this;
				try {
					return super.call(call);
				} finally {
					current = null;
				}
			}).get();
		} catch (ExecutionException e) {
			throw e.getCause() instanceof RSessionException cause ? cause : new RSessionException("R failed: " + e.getCause(), e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RSessionException("Interrupted while waiting for R.", e);
		}
	}

	/** Hands R's console output, in whole lines, to the console session whose call is running. */
	private static class Console implements REngineCallbacks, REngineOutputInterface {

		public void RWriteConsole(REngine engine, String text, int oType) {
			JRIRSession session = current;
			if (session != null && session.consoleSession) {
				StringBuilder lines = session.consoleLines[oType == 0 ? 0 : 1];
				lines.append(text);
				int end = lines.lastIndexOf("\n");
				if (end >= 0) {
					session.inform(lines.substring(0, end).split("\n", -1), oType != 0);
					lines.delete(0, end + 1);
				}
			}
		}

		public void RShowMessage(REngine engine, String message) {
			RWriteConsole(engine, message + "\n", 1);
		}

		public void RFlushConsole(REngine engine) {}
	}
}
