/*
 * Stand-in for the absent host program: a condition an input port puts on its meta data.
 */
package com.solrevex.operator.ports.metadata;

public interface Precondition {

	void check(MetaData metaData);

	String getDescription();

	boolean isCompatible(MetaData input, CompatibilityLevel level);

	void assumeSatisfied();

	MetaData getExpectedMetaData();
}
