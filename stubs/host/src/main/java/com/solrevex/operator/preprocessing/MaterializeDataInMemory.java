/*
 * Stand-in for the absent host program: copies an example set into a new table in memory, with new
 * attributes (own nominal mappings) of the same names, types and roles.
 */
package com.solrevex.operator.preprocessing;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.SimpleExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.table.DataRow;
import com.solrevex.example.table.MemoryExampleTable;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MaterializeDataInMemory extends Operator {

	private final InputPort exampleSetInput = getInputPorts().createPort("example set input", ExampleSet.class);
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");

	public MaterializeDataInMemory(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		exampleSetOutput.deliver(materializeExampleSet(exampleSetInput.getData(ExampleSet.class)));
	}

	public static ExampleSet materializeExampleSet(ExampleSet exampleSet) {
		List<Attribute> sources = new ArrayList<>();
		List<Attribute> copies = new ArrayList<>();
		List<String> specialNames = new ArrayList<>();
		for (Iterator<AttributeRole> roles = exampleSet.getAttributes().allAttributeRoles(); roles.hasNext();) {
			AttributeRole role = roles.next();
			Attribute source = role.getAttribute();
			Attribute copy = AttributeFactory.createAttribute(source.getName(), source.getValueType());
			sources.add(source);
			copies.add(copy);
			specialNames.add(role.getSpecialName());
		}
		MemoryExampleTable table = new MemoryExampleTable(copies);
		for (Example example : exampleSet) {
			double[] values = new double[copies.size()];
			for (int i = 0; i < copies.size(); i++) {
				values[i] = AttributeFactory.copyValue(example.getValue(sources.get(i)), sources.get(i), copies.get(i));
			}
			table.addDataRow(new DataRow(values));
		}
		Attributes attributes = new Attributes();
		for (int i = 0; i < copies.size(); i++) {
			if (specialNames.get(i) == null) {
				attributes.addRegular(copies.get(i));
			} else {
				attributes.setSpecialAttribute(copies.get(i), specialNames.get(i));
			}
		}
		SimpleExampleSet result = new SimpleExampleSet(table, attributes);
		result.setSource(exampleSet.getSource());
		result.getAnnotations().addAll(exampleSet.getAnnotations());
		return result;
	}
}
