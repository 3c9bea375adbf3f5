/*
 * Stand-in for the absent host program: the entry to building example sets.
 */
package com.solrevex.example.utils;

import java.util.Arrays;
import java.util.List;

import com.solrevex.example.Attribute;

public final class ExampleSets {

	private ExampleSets() {}

	public static ExampleSetBuilder from(List<Attribute> attributes) {
		return new ExampleSetBuilder(attributes);
	}

	public static ExampleSetBuilder from(Attribute... attributes) {
		return from(Arrays.asList(attributes));
	}
}
