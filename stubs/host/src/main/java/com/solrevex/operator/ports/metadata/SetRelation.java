/*
 * Stand-in for the absent host program: how a set known from meta data relates to the real one.
 */
package com.solrevex.operator.ports.metadata;

public enum SetRelation {
	UNKNOWN, SUBSET, SUPERSET, EQUAL
}
