/*
 * Stand-in for the absent host program: the studio product and its active licence.
 */
package com.solrevex.core.license;

import com.solrevex.license.License;
import com.solrevex.license.LicenseManagerListener;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.product.Product;

public enum ProductConstraintManager {

	INSTANCE;

	private final Product product = new Product("solrevex-studio");

	public Product getProduct() {
		return product;
	}

	public License getActiveLicense() {
		return LicenseManagerRegistry.INSTANCE.get().getActiveLicense(product);
	}

	public void registerLicenseManagerListener(LicenseManagerListener listener) {
		LicenseManagerRegistry.INSTANCE.get().registerLicenseManagerListener(listener);
	}
}
