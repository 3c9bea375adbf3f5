/*
 * Stand-in for the absent host program: a view on the examples of another example set, ordered by
 * the values of an attribute (missing values last), increasing or decreasing.
 */
package com.solrevex.example.set;

import java.util.Comparator;
import java.util.stream.IntStream;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;

public class SortedExampleSet extends MappedExampleSet {

	private static final long serialVersionUID = 1L;

	public static final String[] SORTING_DIRECTIONS = { "increasing", "decreasing" };
	public static final int INCREASING = 0;
	public static final int DECREASING = 1;

	public SortedExampleSet(ExampleSet parent, Attribute sortingAttribute, int sortingDirection) {
		super(parent, order(parent, sortingAttribute, sortingDirection));
	}

	private static int[] order(ExampleSet parent, Attribute attribute, int direction) {
		Comparator<Integer> byValue = (a, b) -> {
			double first = parent.getExample(a).getValue(attribute);
			double second = parent.getExample(b).getValue(attribute);
			if (Double.isNaN(first) || Double.isNaN(second)) {
				return Boolean.compare(Double.isNaN(first), Double.isNaN(second));
			}
			int result = attribute.isNominal()
					? attribute.getMapping().mapIndex((int) first).compareTo(attribute.getMapping().mapIndex((int) second))
					: Double.compare(first, second);
			return direction == DECREASING ? -result : result;
		};
		return IntStream.range(0, parent.size()).boxed().sorted(byValue).mapToInt(Integer::intValue).toArray();
	}
}
