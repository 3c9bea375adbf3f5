/*
 * Hosts the deployment management panel as a dockable view and picks its content from the active
 * license. At construction it creates the MainPanel singleton, subscribes to license events and
 * builds the view once. Each rebuild shows a LicenseRestrictionView when the license precedence is
 * below 60, otherwise the MainPanel singleton.
 */
package com.solrevex.extension.mdm.gui;

import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.modelsimulator.ui.UnclosableDockKey;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.license.LicenseEvent;
import com.solrevex.license.LicenseManagerListener;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Main view of the deployment management feature.
 */
public class DeploymentsView extends JPanel implements Dockable {

	private static final long serialVersionUID = -2832532925117996351L;

	public static final String DOCK_KEY_DEPLOYMENTS = "deployments";

	private final DockKey dockKey = new UnclosableDockKey(DOCK_KEY_DEPLOYMENTS);

	public DeploymentsView() {
		initGUI();
	}

	private void initGUI() {
		// set dock group to root
		dockKey.setDockGroup(MainFrame.DOCK_GROUP_ROOT);
		this.setLayout(new BorderLayout());


		// initialize singleton
		MainPanel.createSingleton();
		
		
		// Rebuilds only when the active license changes or expires; other license event types
		// leave the content unchanged.
		ProductConstraintManager.INSTANCE.registerLicenseManagerListener(new LicenseManagerListener() {
			
			@Override
			public <S, C> void handleLicenseEvent(LicenseEvent<S, C> event) {
				if(event.getType() == LicenseEvent.LicenseEventType.ACTIVE_LICENSE_CHANGED
						|| event.getType() == LicenseEvent.LicenseEventType.LICENSE_EXPIRED) {
					buildView();
				}
			}
		});

		// build view
		buildView();


	}

	private void buildView() {
		// Deferred through SwingTools.invokeLater, so the content is swapped after the calling
		// code returns.
		SwingTools.invokeLater(() -> {
			if (ProductConstraintManager.INSTANCE.getActiveLicense().getPrecedence() < 60) {
				this.removeAll();
				this.add(new LicenseRestrictionView(), BorderLayout.CENTER);
			} else {
				// Without a singleton the previous content stays in place, though the panel is
				// still revalidated and repainted.
				if (MainPanel.getSingleton() != null) {
					this.removeAll();
					this.add(MainPanel.getSingleton(), BorderLayout.CENTER);
				}

			}
			this.revalidate();
			this.repaint();
		});
	}

	@Override
	public DockKey getDockKey() {
		return dockKey;
	}

	@Override
	public Component getComponent() {
		return this;
	}

}
