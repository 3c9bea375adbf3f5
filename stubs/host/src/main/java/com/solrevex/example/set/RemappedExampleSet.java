/*
 * Stand-in for the absent host program: fits an example set to the regular attributes of a header
 * set (a model's training header), matching them by name.
 */
package com.solrevex.example.set;

import java.util.ArrayList;
import java.util.List;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;

public final class RemappedExampleSet {

	private RemappedExampleSet() {}

	/**
	 * A view whose regular attributes are those of the header, in its order; others are kept at the
	 * end only with {@code keepAdditional}. Special attributes stay. With {@code transformMappings}
	 * nominal values get the header's indices, new values the next free ones.
	 */
	public static ExampleSet create(ExampleSet exampleSet, ExampleSet header, boolean keepAdditional,
			boolean transformMappings) {
		ExampleSet result = exampleSet.clone();
		Attributes attributes = result.getAttributes();
		List<Attribute> regular = new ArrayList<>();
		attributes.forEach(regular::add);
		regular.forEach(attributes::remove);
		for (Attribute headerAttribute : header.getAttributes()) {
			Attribute attribute = regular.stream().filter(a -> a.getName().equals(headerAttribute.getName())).findFirst()
					.orElse(null);
			if (attribute == null) {
				continue;
			}
			regular.remove(attribute);
			if (transformMappings && attribute.isNominal() && headerAttribute.isNominal()) {
				attribute = remap(result, attribute, headerAttribute);
			}
			attributes.addRegular(attribute);
		}
		if (keepAdditional) {
			regular.forEach(attributes::addRegular);
		}
		return result;
	}

	private static Attribute remap(ExampleSet exampleSet, Attribute attribute, Attribute headerAttribute) {
		Attribute remapped = AttributeFactory.createAttribute(attribute.getName(), attribute.getValueType());
		headerAttribute.getMapping().getValues().forEach(remapped.getMapping()::mapString);
		exampleSet.getExampleTable().addAttribute(remapped);
		for (Example example : exampleSet) {
			example.setValue(remapped, AttributeFactory.copyValue(example.getValue(attribute), attribute, remapped));
		}
		return remapped;
	}
}
