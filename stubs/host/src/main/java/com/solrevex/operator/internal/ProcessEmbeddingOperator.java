/*
 * Stand-in for the absent host program: the operator that runs another process, stored at the
 * repository location of its parameter process_location. The stand-in declares the operator and
 * its parameter; it does not run the other process.
 */
package com.solrevex.operator.internal;

import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeRepositoryLocation;

import java.util.List;

public class ProcessEmbeddingOperator extends Operator {

	public static final String PARAMETER_PROCESS_FILE = "process_location";

	public ProcessEmbeddingOperator(OperatorDescription description) {
		super(description);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeRepositoryLocation(PARAMETER_PROCESS_FILE, "The process to run.", true, false, false, false));
		return types;
	}
}
