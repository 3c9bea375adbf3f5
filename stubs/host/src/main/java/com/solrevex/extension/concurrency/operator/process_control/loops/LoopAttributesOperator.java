/*
 * Stand-in for the concurrency extension, which is not in the code base: runs its subprocess once
 * for each attribute the subset selection chooses (special ones only with
 * include_special_attributes), in the order of the attributes, with the macro loop_attribute set to
 * the attribute's name. The data of "input 1" reaches the inner source; with reuse_results each
 * iteration gets the result of the one before, and "output 1" gets the last result; without it,
 * each iteration gets the input and "output 1" gets the collection of the results.
 */
package com.solrevex.extension.concurrency.operator.process_control.loops;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.solrevex.MacroHandler;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.IOObjectCollection;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.tools.AttributeSubsetSelector;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;

public class LoopAttributesOperator extends AbstractLoopOperator<String> {

	public static final String MACRO_LOOP_ATTRIBUTE = "loop_attribute";

	private InputPort input;
	private OutputPort output;
	private OutputPort innerInput;
	private InputPort innerOutput;
	private AttributeSubsetSelector attributeSelector;
	private IOObject current;
	private final List<IOObject> collected = new ArrayList<>();

	public LoopAttributesOperator(OperatorDescription description) {
		super(description, "Iteration");
	}

	@Override
	protected void createPorts() {
		input = getInputPorts().createPort("input 1");
		output = getOutputPorts().createPort("output 1");
		innerInput = getSubprocess(0).getInnerSources().createPort("input 1");
		innerOutput = getSubprocess(0).getInnerSinks().createPort("output 1");
		attributeSelector = new AttributeSubsetSelector(this, input);
	}

	@Override
	protected LoopArguments<String> prepareArguments(boolean executeParallely) throws OperatorException {
		ExampleSet exampleSet = input.getData(ExampleSet.class);
		List<String> names = new ArrayList<>();
		for (Iterator<Attribute> attributes = attributeSelector.getSubset(exampleSet, false).getAttributes().allAttributes(); attributes
				.hasNext();) {
			names.add(attributes.next().getName());
		}
		current = exampleSet;
		collected.clear();
		LoopArguments<String> arguments = new LoopArguments<>();
		arguments.setDataForIteration(names);
		arguments.setNumberOfIterations(names.size());
		return arguments;
	}

	@Override
	protected void setMacros(LoopArguments<String> arguments, MacroHandler macroHandler, int iteration) {
		macroHandler.addMacro(MACRO_LOOP_ATTRIBUTE, arguments.getDataForIteration().get(iteration));
	}

	@Override
	protected void prepareSingleRun(String attribute, AbstractLoopOperator<String> operator) throws OperatorException {
		innerInput.deliver(getParameterAsBoolean("reuse_results") ? current : input.getData(ExampleSet.class));
	}

	@Override
	protected void processSingleRun(String attribute, List<IOObject> results, boolean reuseResults, AbstractLoopOperator<String> operator)
			throws OperatorException {
		IOObject result = innerOutput.getData(IOObject.class);
		current = result;
		collected.add(result);
	}

	@Override
	protected boolean canReuseResults() {
		return getParameterAsBoolean("reuse_results");
	}

	@Override
	protected void finishRun(LoopArguments<String> arguments) throws OperatorException {
		output.deliver(getParameterAsBoolean("reuse_results") ? current : new IOObjectCollection<>(collected));
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.addAll(attributeSelector.getParameterTypes());
		types.add(new ParameterTypeBoolean("reuse_results", "Whether each iteration gets the result of the one before.", false));
		return types;
	}
}
