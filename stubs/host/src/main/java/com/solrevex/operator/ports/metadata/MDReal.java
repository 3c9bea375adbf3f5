/*
 * Stand-in for the absent host program: a real number known from meta data, such as a mean.
 */
package com.solrevex.operator.ports.metadata;

public class MDReal extends MDNumber<Double> {

	/** An unknown number. */
	public MDReal() {
		super(Double.NaN, Relation.UNKNOWN);
	}

	/** An exactly known number. */
	public MDReal(double number) {
		super(number, Relation.EQUAL);
	}

	@Override
	public MDReal copy() {
		MDReal copy = new MDReal();
		copy.set(getNumber(), getRelation());
		return copy;
	}
}
