/*
 * Stand-in for the absent host program: visits each element of a structure, e.g. each operator
 * of a process.
 */
package com.solrevex.tools.patterns;

public interface Visitor<T> {

	void visit(T element);
}
