/*
 * Stand-in for the absent host program: marks an operator that needs a licence of a product (by
 * id pattern) at a precedence or above.
 */
package com.solrevex.license.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LicenseLevel {

	String[] productId();

	int precedence();

	String i18nKey();
}
