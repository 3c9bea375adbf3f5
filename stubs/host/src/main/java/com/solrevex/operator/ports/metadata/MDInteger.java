/*
 * Stand-in for the absent host program: an integer known from meta data, such as a number of
 * examples.
 */
package com.solrevex.operator.ports.metadata;

public class MDInteger extends MDNumber<Integer> {

	/** An unknown number. */
	public MDInteger() {
		super(0, Relation.UNKNOWN);
	}

	/** An exactly known number. */
	public MDInteger(int number) {
		super(number, Relation.EQUAL);
	}

	@Override
	public MDInteger copy() {
		MDInteger copy = new MDInteger();
		copy.set(getNumber(), getRelation());
		return copy;
	}
}
