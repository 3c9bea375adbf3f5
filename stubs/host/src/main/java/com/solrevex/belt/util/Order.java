/*
 * Stand-in for the absent host program: a sorting order.
 */
package com.solrevex.belt.util;

public enum Order {
	ASCENDING, DESCENDING
}
