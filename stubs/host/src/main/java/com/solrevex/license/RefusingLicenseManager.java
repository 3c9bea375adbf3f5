/*
 * Stand-in for the absent host program's licence server: it always refuses. No licence can be
 * activated, so the active licence of every product is the free one, with these limits: 10,000
 * data rows, 1 thread, 1 process at a time. As the licence never changes, no listener is ever told.
 */
package com.solrevex.license;

import com.solrevex.license.product.Constraint;
import com.solrevex.license.product.Product;
import com.solrevex.license.violation.LicenseConstraintViolation;

import java.util.Map;

public final class RefusingLicenseManager implements LicenseManager {

	private static final Map<String, String> FREE_LIMITS = Map.of(LicenseConstants.DATA_ROW_CONSTRAINT.getKey(), "10000",
			LicenseConstants.THREAD_CONSTRAINT.getKey(), "1", LicenseConstants.PARALLEL_PROCESSES_CONSTRAINT.getKey(), "1");

	RefusingLicenseManager() {}

	@Override
	public void registerLicenseManagerListener(LicenseManagerListener listener) {
		// no licence event ever happens
	}

	@Override
	public License getActiveLicense(Product product) {
		return new License() {

			@Override
			public String getProductId() {
				return product.getProductId();
			}

			@Override
			public String getProductEdition() {
				return "free";
			}

			@Override
			public int getPrecedence() {
				return 0;
			}

			@Override
			public boolean isStarterLicense() {
				return true;
			}

			@Override
			public String getConstraintValue(Constraint<?, ?> constraint) {
				return FREE_LIMITS.get(constraint.getKey());
			}
		};
	}

	@Override
	public <S, C> S getConstraintValue(Product product, Constraint<S, C> constraint) throws ConstraintNotRestrictedException {
		String value = getActiveLicense(product).getConstraintValue(constraint);
		if (value == null) {
			throw new ConstraintNotRestrictedException(constraint.getKey());
		}
		return constraint.transformFromString(value);
	}

	@Override
	public <S, C> LicenseConstraintViolation<S, C> checkConstraintViolation(Product product, Constraint<S, C> constraint, C checkedValue,
			boolean informListeners) {
		try {
			S limit = getConstraintValue(product, constraint);
			return constraint.isAllowed(limit, checkedValue) ? null : new LicenseConstraintViolation<>(limit, checkedValue);
		} catch (ConstraintNotRestrictedException e) {
			return null;
		}
	}
}
