/*
 * Stand-in for the absent host program: something that holds typed parameters (an operator).
 */
package com.solrevex.parameter;

import java.util.List;

public interface ParameterHandler {

	Parameters getParameters();

	List<ParameterType> getParameterTypes();

	String getParameter(String key) throws UndefinedParameterError;

	void setParameter(String key, String value);

	boolean isParameterSet(String key) throws UndefinedParameterError;

	String getParameterAsString(String key) throws UndefinedParameterError;

	int getParameterAsInt(String key) throws UndefinedParameterError;

	boolean getParameterAsBoolean(String key);
}
