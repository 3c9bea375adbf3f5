/*
 * Stand-in for the absent host program: a quick fix that inserts a new operator in front of an
 * input port, between the port and the output port that fed it.
 */
package com.solrevex.operator.ports.quickfix;

import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.tools.LogService;

import java.util.logging.Level;

public abstract class OperatorInsertionQuickFix implements QuickFix {

	private final String i18nKey;
	private final InputPort inputPort;

	/** The key and arguments name the fix to the user; the rating orders it among others. */
	public OperatorInsertionQuickFix(String i18nKey, Object[] i18nArgs, int rating, InputPort inputPort) {
		this.i18nKey = i18nKey;
		this.inputPort = inputPort;
	}

	/** The operator to insert, or null to leave the process as it is. */
	public abstract Operator createOperator() throws OperatorCreationException;

	/**
	 * Adds the created operator to the port's subprocess in front of the port's operator; the former
	 * source feeds its first input, its first output feeds the port.
	 */
	@Override
	public void apply() {
		try {
			Operator operator = createOperator();
			if (operator == null) {
				return;
			}
			ExecutionUnit unit = inputPort.getPorts().getOwner().getConnectionContext();
			int index = unit.getOperators().indexOf(inputPort.getPorts().getOwner().getOperator());
			unit.addOperator(operator, index < 0 ? unit.getNumberOfOperators() : index);
			OutputPort source = inputPort.getSource();
			if (source != null) {
				source.connectTo(operator.getInputPorts().getPortByIndex(0));
			}
			operator.getOutputPorts().getPortByIndex(0).connectTo(inputPort);
		} catch (OperatorCreationException e) {
			LogService.getRoot().log(Level.WARNING, "Cannot insert operator for quick fix " + i18nKey, e);
		}
	}
}
