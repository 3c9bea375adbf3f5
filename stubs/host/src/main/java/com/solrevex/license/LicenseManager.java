/*
 * Stand-in for the absent host program: knows the active licence of each product and checks
 * values against its constraints.
 */
package com.solrevex.license;

import com.solrevex.license.product.Constraint;
import com.solrevex.license.product.Product;
import com.solrevex.license.violation.LicenseConstraintViolation;

public interface LicenseManager {

	void registerLicenseManagerListener(LicenseManagerListener listener);

	License getActiveLicense(Product product);

	/** The licence's value of the constraint; throws if the licence does not restrict it. */
	<S, C> S getConstraintValue(Product product, Constraint<S, C> constraint) throws ConstraintNotRestrictedException;

	/** A violation if the active licence does not allow the value, else null. */
	<S, C> LicenseConstraintViolation<S, C> checkConstraintViolation(Product product, Constraint<S, C> constraint, C checkedValue,
			boolean informListeners);
}
