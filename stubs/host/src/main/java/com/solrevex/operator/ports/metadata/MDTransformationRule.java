/*
 * Stand-in for the absent host program: a rule that derives output meta data from input meta data.
 */
package com.solrevex.operator.ports.metadata;

@FunctionalInterface
public interface MDTransformationRule {

	void transformMD();
}
