/*
 * Stand-in for the absent host program: passes the table meta data at an input port on to an output
 * port, changed by modifyTableMetaData. It has no member named modifyMetaData, as the operators'
 * anonymous subclasses call their own method of that name.
 */
package com.solrevex.operator.ports.metadata.table;

import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.ports.metadata.MDTransformationRule;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.SetRelation;

public class TablePassThroughRule implements MDTransformationRule {

	private final InputPort inputPort;
	private final OutputPort outputPort;

	/** The relation tells how the output's columns relate to the input's. */
	public TablePassThroughRule(InputPort inputPort, OutputPort outputPort, SetRelation relation) {
		this.inputPort = inputPort;
		this.outputPort = outputPort;
	}

	@Override
	public void transformMD() {
		MetaData metaData = inputPort.getMetaData();
		outputPort.deliverMD(metaData instanceof TableMetaData ? modifyTableMetaData((TableMetaData) metaData) : metaData);
	}

	/** The output's meta data; unchanged by default. */
	public TableMetaData modifyTableMetaData(TableMetaData metaData) {
		return metaData;
	}
}
