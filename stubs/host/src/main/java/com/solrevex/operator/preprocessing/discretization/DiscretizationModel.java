/*
 * Stand-in for the absent host program: turns numerical attributes into nominal ones by ranges.
 * For each attribute the ranges are ordered by their upper bounds (the last one infinite); a value
 * falls into the first range whose upper bound is at least the value.
 */
package com.solrevex.operator.preprocessing.discretization;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.operator.preprocessing.PreprocessingModel;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.container.Tupel;

public class DiscretizationModel extends PreprocessingModel {

	private static final long serialVersionUID = 1L;

	private final Map<String, SortedSet<Tupel<Double, String>>> ranges;

	public DiscretizationModel(ExampleSet exampleSet, Map<String, SortedSet<Tupel<Double, String>>> ranges) {
		super(exampleSet);
		this.ranges = new HashMap<>(ranges);
	}

	/** For each discretized attribute's name, its ranges: upper bound and name. */
	public Map<String, SortedSet<Tupel<Double, String>>> getRanges() {
		return ranges;
	}

	/** The name of the range the value falls into, null for a missing value. */
	public static String getRangeName(SortedSet<Tupel<Double, String>> attributeRanges, double value) {
		if (Double.isNaN(value)) {
			return null;
		}
		for (Tupel<Double, String> range : attributeRanges) {
			if (value <= range.getFirst()) {
				return range.getSecond();
			}
		}
		return attributeRanges.last().getSecond();
	}

	@Override
	public ExampleSet applyOnData(ExampleSet exampleSet) {
		Attributes attributes = exampleSet.getAttributes();
		for (Map.Entry<String, SortedSet<Tupel<Double, String>>> entry : ranges.entrySet()) {
			Attribute numerical = attributes.get(entry.getKey());
			if (numerical == null || !numerical.isNumerical()) {
				continue;
			}
			Attribute nominal = AttributeFactory.createAttribute(numerical.getName(), Ontology.NOMINAL);
			exampleSet.getExampleTable().addAttribute(nominal);
			for (Tupel<Double, String> range : entry.getValue()) {
				nominal.getMapping().mapString(range.getSecond());
			}
			for (Example example : exampleSet) {
				String name = getRangeName(entry.getValue(), example.getValue(numerical));
				example.setValue(nominal, name == null ? Double.NaN : nominal.getMapping().getIndex(name));
			}
			attributes.replace(numerical, nominal);
		}
		return exampleSet;
	}

	@Override
	public Attributes getTargetAttributes(ExampleSet viewParent) {
		return null;
	}

	@Override
	public double getValue(Attribute targetAttribute, double value) {
		return value;
	}

	@Override
	public String toResultString() {
		return "Discretization model of " + ranges.keySet();
	}
}
