/*
 * Stand-in for the absent host program: the common part of the operators that make one example set
 * of another. Ports: "example set input"; "example set output" (the result) and "original" (the
 * input as it came).
 */
package com.solrevex.operator.preprocessing;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class AbstractDataProcessing extends Operator {

	protected final InputPort exampleSetInput = getInputPorts().createPort("example set input", ExampleSet.class);
	protected final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");
	protected final OutputPort originalOutput = getOutputPorts().createPort("original");

	protected AbstractDataProcessing(OperatorDescription description) {
		super(description);
	}

	/** The result for the input, which stays as it is. */
	public abstract ExampleSet apply(ExampleSet exampleSet) throws OperatorException;

	@Override
	public void doWork() throws OperatorException {
		ExampleSet input = exampleSetInput.getData(ExampleSet.class);
		exampleSetOutput.deliver(apply(input));
		originalOutput.deliver(input);
	}

	/** A new attribute with a column of its own in the data's table (missing values until set); not yet among the data's attributes. */
	protected static Attribute createAttribute(ExampleSet data, String name, int valueType) {
		Attribute attribute = AttributeFactory.createAttribute(name, valueType);
		data.getExampleTable().addAttribute(attribute);
		return attribute;
	}

	/** The attribute of the data that the parameter names; a user error if there is none of that name. */
	protected Attribute getNamedAttribute(ExampleSet data, String key) throws UserError {
		String name = getParameterAsString(key);
		Attribute attribute = data.getAttributes().get(name);
		if (attribute == null) {
			throw new UserError(this, "attribute_missing", name);
		}
		return attribute;
	}

	/** The regular expression the parameter holds. */
	protected Pattern getPattern(String key) throws UserError {
		try {
			return Pattern.compile(getParameterAsString(key));
		} catch (PatternSyntaxException e) {
			throw new UserError(this, e, "regular_expression_syntax", getParameterAsString(key));
		}
	}

	/** The index of the nominal value in the attribute's mapping (added if new), NaN for null. */
	protected static double nominalValue(Attribute attribute, String value) {
		return value == null ? Double.NaN : attribute.getMapping().mapString(value);
	}
}
