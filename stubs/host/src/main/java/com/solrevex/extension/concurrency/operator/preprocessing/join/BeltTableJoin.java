/*
 * Stand-in for the concurrency extension, which is not in the code base: joins two example sets
 * ("left", "right") into one ("join") on key attributes. join_type is one of JOIN_TYPES; the keys
 * are the list key_attributes (left name, right name), or the id attributes with
 * use_id_attribute_as_key. Keys match by their values as text; a missing key matches nothing. The
 * result has the left attributes, roles kept, then the right ones as regular attributes, without
 * the right keys unless keep_both_join_attributes; a right attribute whose name the left has is
 * left out with remove_double_attributes, else named "name_from_ES2". Rows come in the left order,
 * each left row once for every matching right row; unmatched rows of the kept side follow (left
 * ones in place, right ones at the end) with the other side missing and the keys filled in.
 */
package com.solrevex.extension.concurrency.operator.preprocessing.join;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeString;

public class BeltTableJoin extends Operator {

	public static final String[] JOIN_TYPES = { "inner", "left", "right", "outer" };
	public static final int INNER = 0;
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int OUTER = 3;

	private final InputPort leftInput = getInputPorts().createPort("left", ExampleSet.class);
	private final InputPort rightInput = getInputPorts().createPort("right", ExampleSet.class);
	private final OutputPort joinOutput = getOutputPorts().createPort("join");

	public BeltTableJoin(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		joinOutput.deliver(join(leftInput.getData(ExampleSet.class), rightInput.getData(ExampleSet.class)));
	}

	private ExampleSet join(ExampleSet left, ExampleSet right) throws OperatorException {
		int joinType = getParameterAsInt("join_type");
		List<Attribute> leftKeys = new ArrayList<>();
		List<Attribute> rightKeys = new ArrayList<>();
		if (getParameterAsBoolean("use_id_attribute_as_key")) {
			leftKeys.add(left.getAttributes().getSpecial(Attributes.ID_NAME));
			rightKeys.add(right.getAttributes().getSpecial(Attributes.ID_NAME));
		} else {
			for (String[] pair : getParameterList("key_attributes")) {
				leftKeys.add(left.getAttributes().get(pair[0]));
				rightKeys.add(right.getAttributes().get(pair[1]));
			}
		}
		if (leftKeys.isEmpty() || leftKeys.contains(null) || rightKeys.contains(null)) {
			throw new UserError(this, "join_keys_missing");
		}
		boolean keepBothKeys = getParameterAsBoolean("keep_both_join_attributes");
		boolean removeDoubles = getParameterAsBoolean("remove_double_attributes");

		List<Attribute> leftSources = new ArrayList<>();
		List<String> leftRoles = new ArrayList<>();
		for (Iterator<AttributeRole> roles = left.getAttributes().allAttributeRoles(); roles.hasNext();) {
			AttributeRole role = roles.next();
			leftSources.add(role.getAttribute());
			leftRoles.add(role.getSpecialName());
		}
		List<Attribute> rightSources = new ArrayList<>();
		List<String> rightNames = new ArrayList<>();
		for (Iterator<Attribute> attributes = right.getAttributes().allAttributes(); attributes.hasNext();) {
			Attribute attribute = attributes.next();
			if (!keepBothKeys && rightKeys.contains(attribute)) {
				continue;
			}
			boolean duplicate = left.getAttributes().get(attribute.getName()) != null;
			if (duplicate && removeDoubles) {
				continue;
			}
			rightSources.add(attribute);
			rightNames.add(duplicate ? attribute.getName() + "_from_ES2" : attribute.getName());
		}

		List<Attribute> created = new ArrayList<>();
		for (Attribute source : leftSources) {
			created.add(AttributeFactory.createAttribute(source.getName(), source.getValueType()));
		}
		for (int i = 0; i < rightSources.size(); i++) {
			created.add(AttributeFactory.createAttribute(rightNames.get(i), rightSources.get(i).getValueType()));
		}
		MemoryExampleTable table = new MemoryExampleTable(created);

		Map<String, List<Example>> rightByKey = new LinkedHashMap<>();
		for (Example example : right) {
			String key = key(example, rightKeys);
			if (key != null) {
				rightByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(example);
			}
		}
		java.util.Set<Example> matchedRight = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
		for (Example leftExample : left) {
			String key = key(leftExample, leftKeys);
			List<Example> matches = key == null ? null : rightByKey.get(key);
			if (matches != null) {
				for (Example rightExample : matches) {
					matchedRight.add(rightExample);
					table.addDataRow(row(created, leftSources, leftExample, rightSources, rightExample));
				}
			} else if (joinType == LEFT || joinType == OUTER) {
				table.addDataRow(row(created, leftSources, leftExample, rightSources, null));
			}
		}
		if (joinType == RIGHT || joinType == OUTER) {
			for (List<Example> examples : rightByKey.values()) {
				for (Example rightExample : examples) {
					if (!matchedRight.contains(rightExample)) {
						DataRow row = row(created, leftSources, null, rightSources, rightExample);
						for (int k = 0; k < leftKeys.size(); k++) {
							int column = leftSources.indexOf(leftKeys.get(k));
							row.set(column,
									AttributeFactory.copyValue(rightExample.getValue(rightKeys.get(k)), rightKeys.get(k), created.get(column)));
						}
						table.addDataRow(row);
					}
				}
			}
		}
		Attributes attributes = new Attributes();
		for (int i = 0; i < created.size(); i++) {
			String role = i < leftRoles.size() ? leftRoles.get(i) : null;
			if (role == null) {
				attributes.addRegular(created.get(i));
			} else {
				attributes.setSpecialAttribute(created.get(i), role);
			}
		}
		return new SimpleExampleSet(table, attributes);
	}

	private static String key(Example example, List<Attribute> keys) {
		StringBuilder builder = new StringBuilder();
		for (Attribute key : keys) {
			double value = example.getValue(key);
			if (Double.isNaN(value)) {
				return null;
			}
			builder.append(key.isNominal() ? key.getMapping().mapIndex((int) value) : Double.toString(value)).append('\u0000');
		}
		return builder.toString();
	}

	private static DataRow row(List<Attribute> created, List<Attribute> leftSources, Example leftExample, List<Attribute> rightSources,
			Example rightExample) {
		double[] values = new double[created.size()];
		for (int i = 0; i < leftSources.size(); i++) {
			values[i] = leftExample == null ? Double.NaN
					: AttributeFactory.copyValue(leftExample.getValue(leftSources.get(i)), leftSources.get(i), created.get(i));
		}
		for (int i = 0; i < rightSources.size(); i++) {
			int column = leftSources.size() + i;
			values[column] = rightExample == null ? Double.NaN
					: AttributeFactory.copyValue(rightExample.getValue(rightSources.get(i)), rightSources.get(i), created.get(column));
		}
		return new DataRow(values);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeCategory("join_type", "The kind of join.", JOIN_TYPES, INNER));
		types.add(new ParameterTypeBoolean("use_id_attribute_as_key", "Whether the id attributes are the keys.", false));
		types.add(new ParameterTypeList("key_attributes", "The key attributes: left and right name.",
				new ParameterTypeString("left_key", "The key of the left example set."),
				new ParameterTypeString("right_key", "The key of the right example set.")));
		types.add(new ParameterTypeBoolean("keep_both_join_attributes", "Whether the right keys are kept too.", false));
		types.add(new ParameterTypeBoolean("remove_double_attributes", "Whether right attributes the left has are left out.", true));
		return types;
	}
}
