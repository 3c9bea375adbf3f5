/*
 * Stand-in for the absent host program: the switch that runs one of its subprocesses, the one
 * select_which names (counted from 1). Its ports "input 1", "input 2", ... hand their data to the
 * inner sources of that name in the chosen subprocess, whose inner sinks "output 1", ... go to the
 * outputs of that name. Subprocesses are added as they are asked for; ports grow as the last ones
 * are connected, in every subprocess alike.
 */
package com.solrevex.operator.meta;

import java.util.List;

import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.Ports;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeInt;

public class SelectSubprocessOperator extends OperatorChain {

	public static final String PARAMETER_SELECT_WHICH = "select_which";

	private int pairs;

	public SelectSubprocessOperator(OperatorDescription description) {
		super(description);
		listen(getInputPorts());
		listen(getOutputPorts());
		getSubprocess(1);
	}

	/** The subprocess of the index; missing ones up to it are added. */
	@Override
	public ExecutionUnit getSubprocess(int index) {
		while (getNumberOfSubprocesses() <= index) {
			ExecutionUnit unit = addSubprocess("Selection " + (getNumberOfSubprocesses() + 1));
			for (int pair = 1; pair <= pairs; pair++) {
				unit.getInnerSources().createPort("input " + pair);
				unit.getInnerSinks().createPort("output " + pair);
			}
			listen(unit.getInnerSources());
			listen(unit.getInnerSinks());
		}
		return super.getSubprocess(index);
	}

	private void listen(Ports<?> ports) {
		ports.addConnectionListener(this::grow);
		grow();
	}

	/** Adds a pair of ports everywhere when a port of the last pair is connected (or there is none). */
	private void grow() {
		boolean lastConnected = pairs == 0 || getInputPorts().getPortByName("input " + pairs).isConnected()
				|| getOutputPorts().getPortByName("output " + pairs).isConnected();
		for (int index = 0; index < getNumberOfSubprocesses() && !lastConnected; index++) {
			ExecutionUnit unit = super.getSubprocess(index);
			lastConnected = unit.getInnerSources().getPortByName("input " + pairs).isConnected()
					|| unit.getInnerSinks().getPortByName("output " + pairs).isConnected();
		}
		if (lastConnected) {
			pairs++;
			getInputPorts().createPort("input " + pairs);
			getOutputPorts().createPort("output " + pairs);
			for (int index = 0; index < getNumberOfSubprocesses(); index++) {
				super.getSubprocess(index).getInnerSources().createPort("input " + pairs);
				super.getSubprocess(index).getInnerSinks().createPort("output " + pairs);
			}
		}
	}

	@Override
	public void doWork() throws OperatorException {
		int which = getParameterAsInt(PARAMETER_SELECT_WHICH);
		if (which < 1 || which > getNumberOfSubprocesses()) {
			throw new UserError(this, 207, which, PARAMETER_SELECT_WHICH, "there are " + getNumberOfSubprocesses() + " subprocesses");
		}
		ExecutionUnit unit = super.getSubprocess(which - 1);
		for (int pair = 1; pair <= pairs; pair++) {
			unit.getInnerSources().getPortByName("input " + pair).deliver(getInputPorts().getPortByName("input " + pair).getRawData());
		}
		unit.execute();
		for (int pair = 1; pair <= pairs; pair++) {
			getOutputPorts().getPortByName("output " + pair).deliver(unit.getInnerSinks().getPortByName("output " + pair).getRawData());
		}
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeInt(PARAMETER_SELECT_WHICH, "The subprocess to run, counted from 1.", 1, Integer.MAX_VALUE, 1));
		return types;
	}
}
