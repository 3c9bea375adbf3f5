/*
 * Stand-in for the absent host program: a process, that is a root operator whose subprocess runs
 * its operators in order, with its macros and state listeners.
 */
package com.solrevex;

import com.solrevex.operator.IOContainer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ProcessRootOperator;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.io.process.XMLTools;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.XMLException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Process {

	private final ProcessRootOperator rootOperator = new ProcessRootOperator(new OperatorDescription("process", ProcessRootOperator.class));
	private final MacroHandler macroHandler = new MacroHandler();
	private final List<ProcessStateListener> stateListeners = new CopyOnWriteArrayList<>();
	private ProcessLocation processLocation;
	private final ProcessContext context = new ProcessContext();
	private volatile boolean stopped;
	private volatile Operator currentOperator;

	/** The encryption context of processes whose connections are not encrypted. */
	public static final String NO_ENCRYPTION = null;

	public Process() {
		rootOperator.setProcess(this);
	}

	/**
	 * Reads a process from its XML: the operators of the root's first subprocess, each created by its
	 * class key with its name, parameters, subprocesses and connections (see OperatorXML).
	 */
	public Process(String xml, String encryptionContext) throws java.io.IOException, XMLException {
		this();
		try {
			javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			org.w3c.dom.Element root = factory.newDocumentBuilder()
					.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
			for (org.w3c.dom.Element rootElement : XMLTools.getChildElements(root, "operator")) {
				com.solrevex.io.process.OperatorXML.parseProcess(rootOperator.getSubprocess(0),
						XMLTools.getChildElements(rootElement, "process").get(0));
			}
		} catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException | java.io.IOException
				| IndexOutOfBoundsException e) {
			throw new XMLException("Cannot read process: " + e.getMessage(), e);
		}
	}

	/** The macros and input and output locations the process runs with. */
	public ProcessContext getContext() {
		return context;
	}

	/** The access the process has to the repositories: null, as the stand-in grants every access. */
	public com.solrevex.repository.RepositoryAccessor getRepositoryAccessor() {
		return null;
	}

	/** The repository location the process is stored at, or null. */
	public com.solrevex.repository.RepositoryLocation getRepositoryLocation() {
		return processLocation instanceof RepositoryProcessLocation
				? ((RepositoryProcessLocation) processLocation).getRepositoryLocation() : null;
	}

	public ProcessRootOperator getRootOperator() {
		return rootOperator;
	}

	/** The root operator and all operators inside it. */
	public List<Operator> getAllOperators() {
		List<Operator> operators = new ArrayList<>();
		operators.add(rootOperator);
		operators.addAll(rootOperator.getAllInnerOperators());
		return operators;
	}

	/** The operator of the given name in this process, or null. */
	public Operator getOperator(String name) {
		if (rootOperator.getName().equals(name)) {
			return rootOperator;
		}
		for (Operator operator : rootOperator.getAllInnerOperators()) {
			if (operator.getName().equals(name)) {
				return operator;
			}
		}
		return null;
	}

	public MacroHandler getMacroHandler() {
		return macroHandler;
	}

	public ProcessLocation getProcessLocation() {
		return processLocation;
	}

	public void setProcessLocation(ProcessLocation processLocation) {
		this.processLocation = processLocation;
	}

	public void addProcessStateListener(ProcessStateListener listener) {
		stateListeners.add(listener);
	}

	public void removeProcessStateListener(ProcessStateListener listener) {
		stateListeners.remove(listener);
	}

	/** The operator that runs now, or ran last. */
	public Operator getCurrentOperator() {
		return currentOperator;
	}

	public void setCurrentOperator(Operator operator) {
		this.currentOperator = operator;
	}

	/** Makes the running operators stop at their next check. */
	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	/** Runs the process with the objects of the container at the inner sources of its root, in order. */
	public IOContainer run(IOContainer input) throws OperatorException {
		java.util.List<com.solrevex.operator.ports.OutputPort> sources = rootOperator.getSubprocess(0).getInnerSources().getAllPorts();
		for (int i = 0; i < sources.size(); i++) {
			sources.get(i).deliver(i < input.size() ? input.getElementAt(i) : null);
		}
		return run();
	}

	/** As run(IOContainer); the stand-in's log verbosity is set by LogService.getGlobal(). */
	public IOContainer run(IOContainer input, int logVerbosity) throws OperatorException {
		return run(input);
	}

	public java.util.logging.Logger getLogger() {
		return java.util.logging.Logger.getLogger(Process.class.getName());
	}

	/**
	 * Runs the root operator and returns what reached its inner sinks. The state listeners learn of
	 * the start and of the stop, also when an operator fails.
	 */
	public IOContainer run() throws OperatorException {
		stopped = false;
		currentOperator = null;
		for (ProcessStateListener listener : stateListeners) {
			listener.started(this);
		}
		try {
			rootOperator.execute();
			List<IOObject> results = new ArrayList<>();
			for (InputPort sink : rootOperator.getSubprocess(0).getInnerSinks().getAllPorts()) {
				if (sink.getRawData() != null) {
					results.add(sink.getRawData());
				}
			}
			return new IOContainer(results);
		} finally {
			for (ProcessStateListener listener : stateListeners) {
				listener.stopped(this);
			}
		}
	}
}
