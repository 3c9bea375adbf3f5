/*
 * Stand-in for the absent host program: a change to the process that resolves a set-up error.
 */
package com.solrevex.operator.ports.quickfix;

public interface QuickFix {

	void apply();
}
