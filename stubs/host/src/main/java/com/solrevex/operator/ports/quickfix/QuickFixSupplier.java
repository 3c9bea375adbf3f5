/*
 * Stand-in for the absent host program: makes the quick fix that gives an attribute a role the data
 * at an input port lacks. An extension registers the supplier; the host asks it for fixes.
 */
package com.solrevex.operator.ports.quickfix;

import com.solrevex.operator.ports.InputPort;

@FunctionalInterface
public interface QuickFixSupplier {

	QuickFix create(InputPort inputPort, String role, String i18nKey, Object... i18nArgs);

	static void registerQuickFixSupplier(QuickFixSupplier supplier) {
		Registry.supplier = supplier;
	}

	/** The registered supplier's fix for the port and role, or null if none is registered. */
	static QuickFix getSetRoleQuickFix(InputPort inputPort, String role, String i18nKey, Object... i18nArgs) {
		QuickFixSupplier supplier = Registry.supplier;
		return supplier == null ? null : supplier.create(inputPort, role, i18nKey, i18nArgs);
	}

	/** Holds the registered supplier. */
	final class Registry {

		private static volatile QuickFixSupplier supplier;

		private Registry() {}
	}
}
