/*
 * Stand-in for the absent host program: the operator that appends the examples of the example sets
 * at "example set 1", "example set 2", ... (a new input appears whenever the last one is connected)
 * and delivers them at "merged set". The result has the attributes and roles of the first set; the
 * others' values go to the attributes of the same name, missing where a set has none. Turbo Prep
 * creates it by class.
 */
package com.solrevex.operator.preprocessing.join;

import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.table.DataRow;
import com.solrevex.example.table.MemoryExampleTable;
import com.solrevex.example.set.SimpleExampleSet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.preprocessing.MaterializeDataInMemory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExampleSetMerge extends Operator {

	private final OutputPort mergedOutput = getOutputPorts().createPort("merged set");

	public ExampleSetMerge(OperatorDescription description) {
		super(description);
		getInputPorts().createPort("example set 1", ExampleSet.class);
		getInputPorts().addConnectionListener(() -> {
			int count = getInputPorts().getAllPorts().size();
			if (getInputPorts().getPortByIndex(count - 1).isConnected()) {
				getInputPorts().createPort("example set " + (count + 1), ExampleSet.class);
			}
		});
	}

	@Override
	public void doWork() throws OperatorException {
		List<ExampleSet> sets = new ArrayList<>();
		for (InputPort input : getInputPorts().getAllPorts()) {
			if (input.isConnected()) {
				sets.add(input.getData(ExampleSet.class));
			}
		}
		ExampleSet merged = MaterializeDataInMemory.materializeExampleSet(sets.get(0));
		List<Attribute> attributes = new ArrayList<>();
		for (Iterator<AttributeRole> roles = merged.getAttributes().allAttributeRoles(); roles.hasNext();) {
			attributes.add(roles.next().getAttribute());
		}
		MemoryExampleTable table = (MemoryExampleTable) merged.getExampleTable();
		for (ExampleSet other : sets.subList(1, sets.size())) {
			for (Example example : other) {
				double[] values = new double[attributes.size()];
				for (int i = 0; i < values.length; i++) {
					Attribute target = attributes.get(i);
					Attribute source = other.getAttributes().get(target.getName());
					values[target.getTableIndex()] = source == null ? Double.NaN
							: AttributeFactory.copyValue(example.getValue(source), source, target);
				}
				table.addDataRow(new DataRow(values));
			}
		}
		mergedOutput.deliver(new SimpleExampleSet(table, merged.getAttributes()));
	}
}
