/*
 * Stand-in for the absent host program: an input port expects meta data of a kind of object; an
 * error is noted if it gets another kind.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ProcessSetupError.Severity;
import com.solrevex.operator.ports.InputPort;

public class SimplePrecondition implements Precondition {

	private final InputPort inputPort;
	private final MetaData expected;

	public SimplePrecondition(InputPort inputPort, MetaData expected) {
		this.inputPort = inputPort;
		this.expected = expected;
	}

	/** With optional, missing meta data is no error (the stand-in notes none anyway). */
	public SimplePrecondition(InputPort inputPort, MetaData expected, boolean optional) {
		this(inputPort, expected);
	}

	protected InputPort getInputPort() {
		return inputPort;
	}

	@Override
	public void check(MetaData metaData) {
		if (metaData != null && !isCompatible(metaData, CompatibilityLevel.VERSION_5)) {
			inputPort.addError(new SimpleMetaDataError(Severity.ERROR, inputPort, "expected",
					expected.getObjectClass().getSimpleName()));
		}
	}

	@Override
	public String getDescription() {
		return "expects: " + expected.getObjectClass().getSimpleName();
	}

	@Override
	public boolean isCompatible(MetaData input, CompatibilityLevel level) {
		return expected.getObjectClass().isAssignableFrom(input.getObjectClass());
	}

	@Override
	public void assumeSatisfied() {}

	@Override
	public MetaData getExpectedMetaData() {
		return expected;
	}
}
