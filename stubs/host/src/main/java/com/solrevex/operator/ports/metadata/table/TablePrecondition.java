/*
 * Stand-in for the absent host program: an input port expects a table (an example set is converted);
 * unless optional, it must receive one.
 */
package com.solrevex.operator.ports.metadata.table;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.operator.ProcessSetupError.Severity;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.metadata.CompatibilityLevel;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.Precondition;
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;

public class TablePrecondition implements Precondition {

	private final InputPort inputPort;
	private boolean optional;

	public TablePrecondition(InputPort inputPort) {
		this.inputPort = inputPort;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	@Override
	public void check(MetaData metaData) {
		if (metaData == null ? !optional : !isCompatible(metaData, CompatibilityLevel.VERSION_5)) {
			inputPort.getPorts().getOwner().getOperator()
					.addError(new SimpleMetaDataError(Severity.ERROR, inputPort, "expected_table", inputPort.getName()));
		}
	}

	@Override
	public String getDescription() {
		return "expects: table";
	}

	@Override
	public boolean isCompatible(MetaData input, CompatibilityLevel level) {
		return input instanceof TableMetaData || input instanceof ExampleSetMetaData;
	}

	@Override
	public void assumeSatisfied() {}

	@Override
	public MetaData getExpectedMetaData() {
		return new MetaData(IOTable.class);
	}
}
