/*
 * Stand-in for the absent host program: a limit a licence puts on a product, with its value type S
 * and the type C of the values checked against it.
 */
package com.solrevex.license.product;

import java.io.Serializable;

public interface Constraint<S, C> extends Serializable {

	String getKey();

	/** True if the checked value keeps within the constraint's value. */
	boolean isAllowed(S constraintValue, C checkedValue);

	S getDefaultValue();

	String transformToString(S constraintValue);

	S transformFromString(String constraintValue);

	C transformValueFromString(String value);
}
