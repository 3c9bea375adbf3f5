/*
 * Stand-in for the absent host program: a product that licences are issued for.
 */
package com.solrevex.license.product;

public class Product {

	private final String productId;

	public Product(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return productId;
	}
}
