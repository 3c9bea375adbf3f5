package com.solrevex.gui;

import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.ws.WSDesktop;
import com.vlsolutions.swing.docking.ws.WSDockKey;

/**
 * This class is responsible for creating a cloud perspective and registering it to the {@link MainFrame}.
 *
 */
public class CloudPerspectiveFactory {

	/**
	 * Name under which the perspective is registered via addPerspective.
	 */
	public static final String CLOUD = "cloud";

	/**
	 * Registers the Cloud Perspective in the MainFrame.
	 *
	 * @param mainframe
	 * 		the MainFrame of the application to register the perspective at
	 * @return always {@code null}
	 */
	public static final Perspective registerCloudPerspective(MainFrame mainframe) {

		// initialize all dockkeys
		final WSDockKey repositoryKey = new WSDockKey("repository_browser");
		final WSDockKey loggingKey = new WSDockKey("log_viewer");
		final WSDockKey monitoringKey = new WSDockKey("cloud_process_monitor");


		// create the perspective and clear desktop to start with default dockables
		Perspective cloudPerspective = mainframe.getPerspectives().addPerspective(CLOUD, false);
		WSDesktop cloudDesktop = cloudPerspective.getWorkspace().getDesktop(0);
		// Starts from an empty first desktop so only the three dockables below end up in the
		// layout.
		cloudDesktop.clear();

		// add the repository browser (left side)
		cloudDesktop.addDockable(repositoryKey);

		// add currently running processes (right side)
		cloudDesktop.split(repositoryKey, monitoringKey, DockingConstants.SPLIT_RIGHT, 0.2);

		// add the Log viewer (bottom)
		cloudDesktop.split(monitoringKey, loggingKey, DockingConstants.SPLIT_BOTTOM, 0.8);

		return null;
	}
}
