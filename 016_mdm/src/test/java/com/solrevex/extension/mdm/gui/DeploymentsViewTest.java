package com.solrevex.extension.mdm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.core.license.ProductConstraintManager;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The deployments view under the free licence that the refusing licence server gives. */
class DeploymentsViewTest {

	@Test
	void theFreeLicenceShowsTheRestrictionView() throws Exception {
		assertTrue(ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 60);
		DeploymentsView view = new DeploymentsView();
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(1, view.getComponentCount());
		assertTrue(view.getComponent(0) instanceof LicenseRestrictionView);
	}
}
