/*
 * Stand-in for the absent host program: an operator of a process, with input and output ports and
 * typed parameters. execute() runs doWork() between the registered process flow filters.
 */
package com.solrevex.operator;

import com.solrevex.Process;
import com.solrevex.operator.execution.FlowData;
import com.solrevex.operator.ports.InputPorts;
import com.solrevex.operator.ports.OutputPorts;
import com.solrevex.operator.ports.Port;
import com.solrevex.operator.ports.PortOwner;
import com.solrevex.operator.ports.Ports;
import com.solrevex.operator.ports.metadata.MDTransformer;
import com.solrevex.parameter.ParameterHandler;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.Parameters;
import com.solrevex.parameter.UndefinedParameterError;
import com.solrevex.studio.internal.ProcessFlowFilterRegistry;
import com.solrevex.tools.patterns.Visitor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public abstract class Operator implements ParameterHandler {

	private final OperatorDescription description;
	private String name;
	private final java.util.Map<String, Object> userData = new java.util.concurrent.ConcurrentHashMap<>();
	private ExecutionUnit enclosingExecutionUnit;
	private Parameters parameters;
	private OperatorVersion compatibilityLevel = OperatorVersion.CURRENT;
	private final List<ProcessSetupError> errors = new LinkedList<>();
	private final PortOwner portOwner = new PortOwner() {

		@Override
		public Operator getOperator() {
			return Operator.this;
		}

		@Override
		public String getName() {
			return Operator.this.getName();
		}

		@Override
		public ExecutionUnit getConnectionContext() {
			return getExecutionUnit();
		}
	};
	private final InputPorts inputPorts = new InputPorts(portOwner);
	private final OutputPorts outputPorts = new OutputPorts(portOwner);
	private final MDTransformer transformer = new MDTransformer();
	private final OperatorProgress progress = new OperatorProgress(this);

	public Operator(OperatorDescription description) {
		this.description = description;
		this.name = description.getName();
	}

	/** The operator's work: reads its input ports and delivers to its output ports. */
	public void doWork() throws OperatorException {}

	/**
	 * Runs the operator: every registered process flow filter sees its input before and its output
	 * after {@link #doWork()}.
	 */
	public final void execute() throws OperatorException {
		checkForStop();
		Process process = getProcess();
		Operator previous = process == null ? null : process.getCurrentOperator();
		if (process != null) {
			process.setCurrentOperator(this);
		}
		ProcessFlowFilterRegistry.INSTANCE.preOperator(previous, this, flowData(inputPorts));
		doWork();
		ProcessFlowFilterRegistry.INSTANCE.postOperator(previous, this, flowData(outputPorts));
	}

	private static List<FlowData> flowData(Ports<?> ports) {
		List<FlowData> result = new ArrayList<>();
		for (Port<?, ?> port : ports.getAllPorts()) {
			if (port.getRawData() != null) {
				result.add(new FlowData(port.getRawData(), port));
			}
		}
		return result;
	}

	public void checkForStop() throws ProcessStoppedException {
		Process process = getProcess();
		if (process != null && process.isStopped()) {
			throw new ProcessStoppedException();
		}
	}

	public OperatorDescription getOperatorDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	/** Keeps a value with the operator under the key (not saved with the process). */
	public void setUserData(String key, Object value) {
		userData.put(key, value);
	}

	public Object getUserData(String key) {
		return userData.get(key);
	}

	/** Visits this operator, and a chain its inner operators too. */
	public void walk(Visitor<Operator> visitor) {
		visitor.visit(this);
	}

	private final java.util.Map<String, Value> values = new java.util.LinkedHashMap<>();

	/** Offers the value for logging under its key. */
	public void addValue(Value value) {
		values.put(value.getKey(), value);
	}

	/** The value offered under the key, or null. */
	public Value getValue(String key) {
		return values.get(key);
	}

	/**
	 * A copy of the operator (of a chain, with copies of its inner operators and their connections)
	 * with the same parameters, under the given name or else the same; not in a subprocess. The
	 * stand-in makes the copy through the operator's XML.
	 */
	public Operator cloneOperator(String name, boolean forParallelExecution) {
		try {
			Operator copy = com.solrevex.io.process.OperatorXML.parseOperator(com.solrevex.io.process.OperatorXML.toXML(this));
			copy.rename(name != null ? name : getName());
			return copy;
		} catch (com.solrevex.tools.XMLException e) {
			throw new IllegalStateException("Cannot copy operator " + getName(), e);
		}
	}

	/** Gives the operator a new name and returns it. */
	public String rename(String newName) {
		this.name = newName;
		return name;
	}

	/** The stand-in cannot disable operators. */
	public boolean isEnabled() {
		return true;
	}

	public InputPorts getInputPorts() {
		return inputPorts;
	}

	public OutputPorts getOutputPorts() {
		return outputPorts;
	}

	public PortOwner getPortOwner() {
		return portOwner;
	}

	public MDTransformer getTransformer() {
		return transformer;
	}

	public OperatorProgress getProgress() {
		return progress;
	}

	public Logger getLogger() {
		return Logger.getLogger(getClass().getName());
	}

	public void logWarning(String message) {
		getLogger().warning(() -> getName() + ": " + message);
	}

	/** The name of the operator's kind, as its description gives it. */
	public String getOperatorClassName() {
		return description.getName();
	}

	public void addError(ProcessSetupError error) {
		errors.add(error);
	}

	public List<ProcessSetupError> getErrorList() {
		return errors;
	}

	public OperatorVersion getCompatibilityLevel() {
		return compatibilityLevel;
	}

	public void setCompatibilityLevel(OperatorVersion compatibilityLevel) {
		this.compatibilityLevel = compatibilityLevel;
	}

	/** The versions at which the operator changed its behaviour. */
	public OperatorVersion[] getIncompatibleVersionChanges() {
		return new OperatorVersion[0];
	}

	// ---- place in the process ----

	void setEnclosingProcess(ExecutionUnit executionUnit) {
		this.enclosingExecutionUnit = executionUnit;
	}

	public ExecutionUnit getExecutionUnit() {
		return enclosingExecutionUnit;
	}

	public OperatorChain getParent() {
		return enclosingExecutionUnit == null ? null : enclosingExecutionUnit.getEnclosingOperator();
	}

	/** Removes the operator from its subprocess. */
	public void remove() {
		if (enclosingExecutionUnit != null) {
			enclosingExecutionUnit.removeOperator(this);
		}
	}

	/**
	 * Removes the operator from its subprocess; its connections are taken away, except those to the
	 * given operators.
	 */
	public void removeAndKeepConnections(List<Operator> keepConnectionsTo) {
		for (Ports<?> ports : List.of(inputPorts, outputPorts)) {
			for (Port<?, ?> port : ports.getAllPorts()) {
				Port<?, ?> opposite = port.getOpposite();
				if (opposite != null && !keepConnectionsTo.contains(opposite.getPorts().getOwner().getOperator())) {
					port.getSource().disconnect();
				}
			}
		}
		remove();
	}

	/** The root operator of the process this operator is in, or null. */
	public ProcessRootOperator getRoot() {
		Operator top = this;
		while (top.getParent() != null) {
			top = top.getParent();
		}
		return top instanceof ProcessRootOperator ? (ProcessRootOperator) top : null;
	}

	public Process getProcess() {
		ProcessRootOperator root = getRoot();
		return root == null ? null : root.getProcess();
	}

	// ---- parameters ----

	/** The operator's parameter types; subclasses add theirs to the super list. */
	@Override
	public List<ParameterType> getParameterTypes() {
		return new LinkedList<>();
	}

	@Override
	public Parameters getParameters() {
		if (parameters == null) {
			parameters = new Parameters(getParameterTypes());
		}
		return parameters;
	}

	public ParameterType getParameterType(String key) {
		return getParameters().getParameterType(key);
	}

	@Override
	public void setParameter(String key, String value) {
		getParameters().setParameter(key, value);
	}

	public void setListParameter(String key, List<String[]> list) {
		setParameter(key, ParameterTypeList.transformList2String(list));
	}

	/**
	 * The value set for the key, else the type's default, with the process macros resolved. Null
	 * for an optional parameter without value, or one whose dependency conditions do not hold.
	 */
	@Override
	public String getParameter(String key) throws UndefinedParameterError {
		String value = getParameters().getParameterOrNull(key);
		if (value == null) {
			ParameterType type = getParameterType(key);
			if (type != null && !type.isOptional() && type.isDependencyFulfilled()) {
				throw new UndefinedParameterError(key, this);
			}
			return null;
		}
		Process process = getProcess();
		return process == null ? value : process.getMacroHandler().resolveMacros(key, value);
	}

	/** Whether the parameter has a value (set or default); false for an undefined one. */
	@Override
	public boolean isParameterSet(String key) {
		try {
			return getParameter(key) != null;
		} catch (UndefinedParameterError e) {
			return false;
		}
	}

	private String getDefinedParameter(String key) throws UndefinedParameterError {
		String value = getParameter(key);
		if (value == null) {
			throw new UndefinedParameterError(key, this);
		}
		return value.trim();
	}

	@Override
	public String getParameterAsString(String key) throws UndefinedParameterError {
		return getParameter(key);
	}

	/** For a category parameter the index of the chosen category. */
	@Override
	public int getParameterAsInt(String key) throws UndefinedParameterError {
		String value = getDefinedParameter(key);
		ParameterType type = getParameterType(key);
		if (type instanceof ParameterTypeCategory) {
			int index = ((ParameterTypeCategory) type).getIndex(value);
			if (index >= 0) {
				return index;
			}
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new UndefinedParameterError(key, this);
		}
	}

	public long getParameterAsLong(String key) throws UndefinedParameterError {
		try {
			return Long.parseLong(getDefinedParameter(key));
		} catch (NumberFormatException e) {
			throw new UndefinedParameterError(key, this);
		}
	}

	public double getParameterAsDouble(String key) throws UndefinedParameterError {
		try {
			return Double.parseDouble(getDefinedParameter(key));
		} catch (NumberFormatException e) {
			throw new UndefinedParameterError(key, this);
		}
	}

	/** True only for the value "true"; an undefined value counts as false. */
	@Override
	public boolean getParameterAsBoolean(String key) {
		try {
			return Boolean.parseBoolean(getParameter(key));
		} catch (UndefinedParameterError e) {
			return false;
		}
	}

	/** The repository location the parameter names (see RepositoryLocation.getRepositoryLocationData); null if unset. */
	public com.solrevex.repository.RepositoryLocation getParameterAsRepositoryLocationData(String key,
			Class<? extends com.solrevex.repository.DataEntry> expectedDataEntryType) throws UserError {
		String value = getParameter(key);
		return value == null ? null : com.solrevex.repository.RepositoryLocation.getRepositoryLocationData(value, this, expectedDataEntryType);
	}

	/** Further checks of the operator's setup, which add errors; the stand-in's process runs none. */
	protected void performAdditionalChecks() {}

	/** The entries of a list parameter, each a key and a value; empty if unset. */
	public List<String[]> getParameterList(String key) throws UndefinedParameterError {
		return ParameterTypeList.transformString2List(getParameter(key));
	}

	@Override
	public String toString() {
		return name;
	}
}
