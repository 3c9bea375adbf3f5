/*
 * Stand-in for the absent host program: passes the example set meta data at an input port on to an
 * output port, changed by modifyExampleSet.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

public class ExampleSetPassThroughRule extends PassThroughRule {

	/** The relation tells how the output's attributes relate to the input's. */
	public ExampleSetPassThroughRule(InputPort inputPort, OutputPort outputPort, SetRelation attributeSetRelation) {
		super(inputPort, outputPort, false);
	}

	@Override
	public MetaData modifyMetaData(MetaData metaData) {
		return metaData instanceof ExampleSetMetaData ? modifyExampleSet((ExampleSetMetaData) metaData) : metaData;
	}

	/** The output's meta data; unchanged by default. */
	public ExampleSetMetaData modifyExampleSet(ExampleSetMetaData metaData) {
		return metaData;
	}
}
