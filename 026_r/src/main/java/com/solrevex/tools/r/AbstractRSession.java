package com.solrevex.tools.r;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngine;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.RList;

/**
 * What both sessions share: R code runs on an REngine (native through JRI, or an Rserve
 * connection), and the listeners hear of every call. Errors of R code come back as
 * RSessionException with R's message.
 */
abstract class AbstractRSession implements RSession {

	/**
	 * Runs the code at top level as a console would: visible values are printed, and output, the
	 * error and warnings are returned as list(output, error, warnings).
	 */
	private static final String INTERPRETER = "local({ .w <- character(0); .e <- character(0)\n"
			+ ".o <- capture.output(withCallingHandlers(tryCatch(for (.x in parse(text = %s)) {\n"
			+ "  .r <- withVisible(eval(.x, globalenv())); if (.r$visible) print(.r$value) },\n"
			+ "  error = function(c) .e <<- conditionMessage(c)),\n"
			+ "  warning = function(c) { .w <<- c(.w, conditionMessage(c)); invokeRestart(\"muffleWarning\") }))\n"
			+ "list(.o, .e, .w) })";

	protected interface Call<T> {
		T run(REngine engine) throws REngineException, REXPMismatchException;
	}

	private final REngine engine;
	private final List<RSessionListener> listeners = new CopyOnWriteArrayList<RSessionListener>();

	protected AbstractRSession(REngine engine) {
		this.engine = engine;
	}

	protected <T> T call(Call<T> call) throws RSessionException {
		try {
			return call.run(engine);
		} catch (REngineException | REXPMismatchException e) {
			throw new RSessionException("R failed: " + e.getMessage(), e);
		}
	}

	/** Evaluates the code, turning an R error into an RSessionException with R's message. */
	private REXP evaluate(String code) throws RSessionException {
		REXP result = call(e -> e.parseAndEval("try({\n" + code + "\n}, silent = TRUE)"));
		if (result.inherits("try-error")) {
			throw new RSessionException(call(e -> result.getAttribute("condition").asList().at("message").asString()));
		}
		return result;
	}

	public void assign(String variableName, String value) throws RSessionException {
		call(e -> { e.assign(variableName, value); return null; });
		listeners.forEach(l -> l.informAssignment(this));
	}

	public void assign(String variableName, double value) throws RSessionException {
		call(e -> { e.assign(variableName, new double[] { value }); return null; });
		listeners.forEach(l -> l.informAssignment(this));
	}

	public void assign(String variableName, REXP value) throws RSessionException {
		call(e -> { e.assign(variableName, value); return null; });
		listeners.forEach(l -> l.informAssignment(this));
	}

	public void execute(String action) throws RSessionException {
		evaluate(action + "\nNULL"); // the value is not needed
		listeners.forEach(l -> l.informExecution(this));
	}

	public REXP eval(String action) throws RSessionException {
		REXP result = evaluate(action);
		listeners.forEach(l -> l.informEvaluation(this));
		return result;
	}

	public void interpret(String command) throws RSessionException {
		String literal = "\"" + command.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		String[][] result = call(e -> {
			RList list = e.parseAndEval(String.format(INTERPRETER, literal)).asList();
			return new String[][] { list.at(0).asStrings(), list.at(1).asStrings(), list.at(2).asStrings() };
		});
		String[] output = result[0];
		String[] errors = result[1];
		String[] warnings = result[2];
		if (output.length > 0) {
			inform(output, false);
		}
		if (warnings.length > 0) {
			listeners.forEach(l -> l.informWarnings(warnings));
		}
		listeners.forEach(l -> l.informInterpretation(this));
		if (errors.length > 0) {
			inform(errors, true);
			throw new RSessionException(errors[0]);
		}
	}

	protected void inform(String[] lines, boolean errors) {
		for (RSessionListener listener : listeners) {
			if (errors) {
				listener.informErrors(lines);
			} else {
				listener.informOutput(lines);
			}
		}
	}

	public String[] getDefinedVariables() throws RSessionException {
		return call(e -> e.parseAndEval("ls()").asStrings());
	}

	public void registerSessionListener(RSessionListener listener) {
		listeners.add(listener);
	}

	public void removeSessionListener(RSessionListener listener) {
		listeners.remove(listener);
	}

	public boolean isSupportingHelp() {
		return false;
	}

	/** Loads mlr, which RSessionManager installs into every new session. */
	public void initialize() throws RSessionException {
		execute("suppressPackageStartupMessages(library(mlr))");
	}
}
