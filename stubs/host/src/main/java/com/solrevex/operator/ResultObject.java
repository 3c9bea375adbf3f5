/*
 * Stand-in for the absent host program: an IOObject that can be shown as a result.
 */
package com.solrevex.operator;

public interface ResultObject extends IOObject {

	String getName();

	String toResultString();
}
