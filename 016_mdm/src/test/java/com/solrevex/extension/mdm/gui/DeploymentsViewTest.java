package com.solrevex.extension.mdm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.charts.adapter.ChartDataAdapterFactory;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.html5charts.charts.adapter.impl.es.ChartDataForExampleSet;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The deployments view under the free licence that the refusing licence server gives. */
class DeploymentsViewTest {

	@Test
	void theFreeLicenceShowsTheRestrictionView() throws Exception {
		assertTrue(ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 60);
		// as the charts plug-in's init (refused by its integrity check) registers it
		ChartDataAdapterFactory.INSTANCE.registerAdapter(ExampleSet.class, ChartDataForExampleSet::new);
		DeploymentsView view = new DeploymentsView();
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(1, view.getComponentCount());
		assertTrue(view.getComponent(0) instanceof LicenseRestrictionView);
	}
}
