/*
 * Stand-in for the absent host program: the common base of preconditions of an input port; its
 * errors are noted at the port.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ProcessSetupError.Severity;
import com.solrevex.operator.ports.InputPort;

public abstract class AbstractPrecondition implements Precondition {

	private final InputPort inputPort;

	public AbstractPrecondition(InputPort inputPort) {
		this.inputPort = inputPort;
	}

	protected InputPort getInputPort() {
		return inputPort;
	}

	protected void createError(Severity severity, String i18nKey, Object... i18nArgs) {
		inputPort.addError(new SimpleMetaDataError(severity, inputPort, i18nKey, i18nArgs));
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
