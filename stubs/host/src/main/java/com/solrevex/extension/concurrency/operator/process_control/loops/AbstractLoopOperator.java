/*
 * Stand-in for the concurrency extension, which is not in the code base: the base of loop
 * operators. prepareArguments gives the data of each iteration; for each one in turn the macros are
 * set, the run is prepared, the first subprocess runs and its results are collected; finishRun
 * ends the loop. The stand-in runs the iterations one after another in the calling thread.
 */
package com.solrevex.extension.concurrency.operator.process_control.loops;

import com.solrevex.MacroHandler;
import com.solrevex.Process;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.concurrency.internal.ParallelOperatorChain;
import com.solrevex.operator.ports.InputPort;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLoopOperator<T> extends ParallelOperatorChain {

	/** The data of each iteration and their number. */
	public static class LoopArguments<T> {

		private List<T> dataForIteration = new ArrayList<>();
		private int numberOfIterations;

		public List<T> getDataForIteration() {
			return dataForIteration;
		}

		public void setDataForIteration(List<T> dataForIteration) {
			this.dataForIteration = dataForIteration;
		}

		public int getNumberOfIterations() {
			return numberOfIterations;
		}

		public void setNumberOfIterations(int numberOfIterations) {
			this.numberOfIterations = numberOfIterations;
		}
	}

	/** Calls {@link #createPorts()} once the subprocesses exist. */
	protected AbstractLoopOperator(OperatorDescription description, String... subprocessNames) {
		super(description, subprocessNames);
		createPorts();
	}

	/** Creates the ports of the loop; runs inside the constructor, before subclass fields are set. */
	protected void createPorts() {}

	protected abstract LoopArguments<T> prepareArguments(boolean executeParallely) throws OperatorException;

	protected void setMacros(LoopArguments<T> arguments, MacroHandler macroHandler, int iteration) throws OperatorException {}

	/** Prepares the run of one iteration on the given operator (this one, or a copy in a parallel run). */
	protected void prepareSingleRun(T dataForIteration, AbstractLoopOperator<T> operator) throws OperatorException {}

	/** Collects what reached the inner sinks of the operator's first subprocess. */
	protected void processSingleRun(T dataForIteration, List<IOObject> results, boolean reuseResults,
			AbstractLoopOperator<T> operator) throws OperatorException {
		for (InputPort sink : operator.getSubprocess(0).getInnerSinks().getAllPorts()) {
			if (sink.getRawData() != null) {
				results.add(sink.getRawData());
			}
		}
	}

	/** Whether the results of an iteration may be kept for the next runs of the loop. */
	protected boolean canReuseResults() {
		return false;
	}

	protected void finishRun(LoopArguments<T> arguments) throws OperatorException {}

	@Override
	public void doWork() throws OperatorException {
		LoopArguments<T> arguments = prepareArguments(false);
		Process process = getProcess();
		MacroHandler macroHandler = process == null ? new MacroHandler() : process.getMacroHandler();
		List<IOObject> results = new ArrayList<>();
		for (int iteration = 0; iteration < arguments.getNumberOfIterations(); iteration++) {
			T data = arguments.getDataForIteration().get(iteration);
			setMacros(arguments, macroHandler, iteration);
			getSubprocess(0).getInnerSinks().getAllPorts().forEach(InputPort::clear);
			prepareSingleRun(data, this);
			getSubprocess(0).execute();
			processSingleRun(data, results, canReuseResults(), this);
		}
		finishRun(arguments);
	}
}
