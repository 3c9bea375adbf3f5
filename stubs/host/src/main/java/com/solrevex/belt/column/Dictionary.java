/*
 * Stand-in for the absent host program: the distinct values of a categorical belt column.
 */
package com.solrevex.belt.column;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class Dictionary {

	private final List<Object> values;

	Dictionary(Object[] objects) {
		values = Arrays.stream(objects).filter(Objects::nonNull).distinct().collect(Collectors.toList());
	}

	/** The number of distinct values, missing values not counted. */
	public int size() {
		return values.size();
	}
}
