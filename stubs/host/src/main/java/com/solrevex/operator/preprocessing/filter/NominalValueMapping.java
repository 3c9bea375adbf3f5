/*
 * Stand-in for the absent host program: the operators that rewrite the values of the nominal
 * attributes the subset selection chooses (special ones with include_special_attributes), each
 * into a new column in the attribute's place and role. Ports: "example set input"; "example set
 * output" and "original". map (Mapping) replaces the old values of value_mappings (old, new) by the
 * new ones; nominal_to_binominal (ToBinominal) makes attributes of at most two values binominal;
 * remap_binominals (Remap) orders the two values as negative_value, positive_value, so the second
 * is the positive class.
 */
package com.solrevex.operator.preprocessing.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.tools.AttributeSubsetSelector;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeList;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.Ontology;

public abstract class NominalValueMapping extends Operator {

	private final InputPort exampleSetInput = getInputPorts().createPort("example set input", ExampleSet.class);
	private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");
	private final OutputPort originalOutput = getOutputPorts().createPort("original");
	private final AttributeSubsetSelector attributeSelector = new AttributeSubsetSelector(this, exampleSetInput, Ontology.NOMINAL);

	protected NominalValueMapping(OperatorDescription description) {
		super(description);
	}

	/** The value type of the new attribute. */
	protected abstract int valueType(Attribute attribute) throws OperatorException;

	/** The values of the new attribute in the order of their indices (more may be added by newValue). */
	protected abstract List<String> values(Attribute attribute) throws OperatorException;

	/** The new value of the old one (not null). */
	protected String newValue(String oldValue) throws OperatorException {
		return oldValue;
	}

	@Override
	public void doWork() throws OperatorException {
		ExampleSet input = exampleSetInput.getData(ExampleSet.class);
		ExampleSet result = input.clone();
		List<Attribute> selected = new ArrayList<>();
		for (Iterator<Attribute> attributes = attributeSelector.getSubset(input, false).getAttributes().allAttributes(); attributes.hasNext();) {
			selected.add(result.getAttributes().get(attributes.next().getName()));
		}
		for (Attribute attribute : selected) {
			Attribute changed = AttributeFactory.createAttribute(attribute.getName(), valueType(attribute));
			values(attribute).forEach(changed.getMapping()::mapString);
			result.getExampleTable().addAttribute(changed);
			for (Example example : result) {
				double value = example.getValue(attribute);
				example.setValue(changed, Double.isNaN(value) ? Double.NaN
						: changed.getMapping().mapString(newValue(attribute.getMapping().mapIndex((int) value))));
			}
			result.getAttributes().replace(attribute, changed);
		}
		originalOutput.deliver(input);
		exampleSetOutput.deliver(result);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.addAll(attributeSelector.getParameterTypes());
		return types;
	}

	/** map: old values to new ones. */
	public static class Mapping extends NominalValueMapping {

		private Map<String, String> mappings;

		public Mapping(OperatorDescription description) {
			super(description);
		}

		@Override
		protected int valueType(Attribute attribute) {
			return Ontology.NOMINAL;
		}

		@Override
		protected List<String> values(Attribute attribute) throws OperatorException {
			mappings = new HashMap<>();
			for (String[] mapping : getParameterList("value_mappings")) {
				mappings.put(mapping[0], mapping[1]);
			}
			return new ArrayList<>();
		}

		@Override
		protected String newValue(String oldValue) {
			return mappings.getOrDefault(oldValue, oldValue);
		}

		@Override
		public List<ParameterType> getParameterTypes() {
			List<ParameterType> types = super.getParameterTypes();
			types.add(new ParameterTypeList("value_mappings", "The old values and the new ones.", new ParameterTypeString("old_values",
					"The old value."), new ParameterTypeString("new_values", "The new value.")));
			return types;
		}
	}

	/** nominal_to_binominal: nominal attributes of one or two values become binominal. */
	public static class ToBinominal extends NominalValueMapping {

		public ToBinominal(OperatorDescription description) {
			super(description);
		}

		@Override
		protected int valueType(Attribute attribute) throws OperatorException {
			if (attribute.getMapping().size() > 2) {
				throw new UserError(this, 118, attribute.getName(), attribute.getMapping().size(), 2);
			}
			return Ontology.BINOMINAL;
		}

		@Override
		protected List<String> values(Attribute attribute) {
			return attribute.getMapping().getValues();
		}
	}

	/** remap_binominals: the negative value first, the positive one second. */
	public static class Remap extends NominalValueMapping {

		public Remap(OperatorDescription description) {
			super(description);
		}

		@Override
		protected int valueType(Attribute attribute) {
			return Ontology.BINOMINAL;
		}

		@Override
		protected List<String> values(Attribute attribute) throws OperatorException {
			return List.of(getParameterAsString("negative_value"), getParameterAsString("positive_value"));
		}

		@Override
		public List<ParameterType> getParameterTypes() {
			List<ParameterType> types = super.getParameterTypes();
			types.add(new ParameterTypeString("negative_value", "The negative value.", false));
			types.add(new ParameterTypeString("positive_value", "The positive value.", false));
			return types;
		}
	}
}
