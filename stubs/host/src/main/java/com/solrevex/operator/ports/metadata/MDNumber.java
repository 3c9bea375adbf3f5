/*
 * Stand-in for the absent host program: a number known from meta data, exactly, as a bound or not
 * at all.
 */
package com.solrevex.operator.ports.metadata;

public abstract class MDNumber<T extends Number> {

	public enum Relation {
		AT_LEAST, AT_MOST, EQUAL, UNKNOWN
	}

	private T number;
	private Relation relation;

	protected MDNumber(T number, Relation relation) {
		this.number = number;
		this.relation = relation;
	}

	public T getNumber() {
		return number;
	}

	public Relation getRelation() {
		return relation;
	}

	protected void set(T number, Relation relation) {
		this.number = number;
		this.relation = relation;
	}

	/** Whether the number is known to be at most the value. */
	public MetaDataInfo isAtMost(T value) {
		if (relation == Relation.UNKNOWN || number == null) {
			return MetaDataInfo.UNKNOWN;
		}
		boolean atMost = number.doubleValue() <= value.doubleValue();
		if (relation == Relation.AT_LEAST) {
			return atMost ? MetaDataInfo.UNKNOWN : MetaDataInfo.NO;
		}
		return atMost ? MetaDataInfo.YES : relation == Relation.EQUAL ? MetaDataInfo.NO : MetaDataInfo.UNKNOWN;
	}

	/** The number becomes an upper bound: it may now be smaller by an unknown amount. */
	public void reduceByUnknownAmount() {
		if (relation == Relation.EQUAL) {
			relation = Relation.AT_MOST;
		} else if (relation == Relation.AT_LEAST) {
			relation = Relation.UNKNOWN;
		}
	}

	public abstract MDNumber<T> copy();

	@Override
	public String toString() {
		return relation == Relation.UNKNOWN ? "?" : relation + " " + number;
	}
}
