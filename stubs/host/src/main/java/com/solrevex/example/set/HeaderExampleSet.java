/*
 * Stand-in for the absent host program: the attributes and roles of an example set without its
 * rows, as models keep the header of their training data.
 */
package com.solrevex.example.set;

import java.util.ArrayList;

import com.solrevex.example.ExampleSet;

public class HeaderExampleSet extends SimpleExampleSet {

	private static final long serialVersionUID = 1L;

	public HeaderExampleSet(ExampleSet parent) {
		super(parent.getExampleTable(), parent.getAttributes().clone(), new ArrayList<>());
		getAnnotations().addAll(parent.getAnnotations());
	}
}
