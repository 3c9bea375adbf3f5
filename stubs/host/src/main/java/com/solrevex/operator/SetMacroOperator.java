/*
 * Stand-in for the absent host program: sets the process macro of the name macro to value, for the
 * operators that run after it.
 */
package com.solrevex.operator;

import java.util.List;

import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeString;

public class SetMacroOperator extends Operator {

	public SetMacroOperator(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		getProcess().getMacroHandler().addMacro(getParameterAsString("macro"), getParameterAsString("value"));
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString("macro", "The name of the macro.", false));
		types.add(new ParameterTypeString("value", "The value of the macro.", ""));
		return types;
	}
}
