/*
 * Stand-in for the absent host program: the plain subprocess operator. What reaches its input ports
 * goes to the inner sources of its subprocess, and what reaches the inner sinks goes to its output
 * ports; both sides grow by one pair of ports as they are connected.
 */
package com.solrevex.operator;

import com.solrevex.operator.ports.PortPairExtender;

public class SimpleOperatorChain extends OperatorChain {

	private final PortPairExtender inputExtender = new PortPairExtender("in", getInputPorts(), getSubprocess(0).getInnerSources());
	private final PortPairExtender outputExtender = new PortPairExtender("out", getSubprocess(0).getInnerSinks(), getOutputPorts());

	public SimpleOperatorChain(OperatorDescription description) {
		super(description, "Subprocess");
		inputExtender.start();
		outputExtender.start();
	}

	@Override
	public void doWork() throws OperatorException {
		inputExtender.passDataThrough();
		super.doWork();
		outputExtender.passDataThrough();
	}
}
