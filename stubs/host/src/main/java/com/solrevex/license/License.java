/*
 * Stand-in for the absent host program: a licence of a product, with its edition and the values
 * of its constraints.
 */
package com.solrevex.license;

import com.solrevex.license.product.Constraint;

public interface License {

	String getProductId();

	String getProductEdition();

	/** The higher, the more the licence allows. */
	int getPrecedence();

	boolean isStarterLicense();

	/** The licence's value for the constraint, or null where it does not restrict it. */
	String getConstraintValue(Constraint<?, ?> constraint);
}
