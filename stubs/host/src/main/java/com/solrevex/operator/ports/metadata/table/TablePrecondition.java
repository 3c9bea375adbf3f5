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
import com.solrevex.operator.ports.metadata.SimpleMetaDataError;
import com.solrevex.operator.ports.metadata.SimplePrecondition;

public class TablePrecondition extends SimplePrecondition {

	private boolean optional;

	public TablePrecondition(InputPort inputPort) {
		super(inputPort, new MetaData(IOTable.class));
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	@Override
	public void check(MetaData metaData) {
		if (metaData == null && !optional) {
			getInputPort().addError(new SimpleMetaDataError(Severity.ERROR, getInputPort(), "input_missing", getInputPort().getName()));
		}
		super.check(metaData);
	}

	@Override
	public boolean isCompatible(MetaData input, CompatibilityLevel level) {
		return input instanceof TableMetaData || input instanceof ExampleSetMetaData;
	}
}
