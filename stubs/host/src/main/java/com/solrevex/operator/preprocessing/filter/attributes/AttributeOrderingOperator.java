/*
 * Stand-in for the absent host program: the operator that orders the attributes of an example set,
 * special ones included and roles kept: as the user lists them (attribute_ordering, names separated
 * by |, the attributes not listed following in their order), or by name. Ports: "example set
 * input"; "example set output" and "original".
 */
package com.solrevex.operator.preprocessing.filter.attributes;

import com.solrevex.example.AttributeRole;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.preprocessing.AbstractDataProcessing;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AttributeOrderingOperator extends AbstractDataProcessing {

	public static final String[] SORT_MODES = { "user specified", "alphabetically", "reference data" };

	public AttributeOrderingOperator(OperatorDescription description) {
		super(description);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		ExampleSet result = exampleSet.clone();
		Attributes attributes = result.getAttributes();
		List<AttributeRole> roles = new ArrayList<>();
		for (Iterator<AttributeRole> all = attributes.allAttributeRoles(); all.hasNext();) {
			roles.add(all.next());
		}
		if (getParameterAsInt("sort_mode") == 1) {
			roles.sort(Comparator.comparing(role -> role.getAttribute().getName()));
		} else {
			String ordering = getParameterAsString("attribute_ordering");
			List<String> names = ordering == null ? List.of() : Arrays.asList(ordering.split("\\|"));
			roles.sort(Comparator.comparing(role -> {
				int index = names.indexOf(role.getAttribute().getName());
				return index < 0 ? names.size() : index;
			}));
		}
		roles.forEach(role -> attributes.remove(role.getAttribute()));
		roles.forEach(attributes::add);
		return result;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeCategory("sort_mode", "How the attributes are ordered.", SORT_MODES, 0));
		types.add(new ParameterTypeString("attribute_ordering", "The names in their order, separated by |.", true));
		return types;
	}
}
