/*
 * Sets up the cloud-execution plugin in two phases: initPlugin registers the cloud preferences,
 * optionally logs in from a system-property token and adds the cloud repository, and initGui then
 * builds the menus, the monitor view and the listeners inside the main window. The two observers
 * are created once per class and attached to the shared CloudClient only in initGui. One reacts to
 * any login change by refreshing operator descriptions and repainting the operator views. The
 * other pops up a dialog for each non-blank broadcast message.
 */
package com.solrevex;

import com.solrevex.gui.CloudProcessMonitorView;
import com.solrevex.gui.CloudToolsMenu;
import com.solrevex.gui.ConnectionNotificationService;
import com.solrevex.gui.ExecuteInCloudMenu;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.MenuItemFactory;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.RunActionRegistry;
import com.solrevex.gui.monitoring.model.MonitoringModel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeInt;
import com.solrevex.repository.CloudRepository;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.BroadcastMessage;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudClientException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Observable;
import com.solrevex.tools.Observer;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.ParameterService;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * This class contains initialization hooks for SolreVex Cloud Execution GUI plugin.
 */
public class PluginInitCloudExecution {

	/**
	 * System property key for the SolreVex Cloud auth token.
	 */
	private static final String PROPERTY_AUTH_TOKEN_KEY = "rmc_ee_authtoken";

	/**
	 * Preference keys passed to ParameterService in initPlugin.
	 */
	public static final String PROPERTY_CLOUD_MAIL_SETTINGS = "solrevex.cloud.cloud_process_mail_notification";
	public static final String PROPERTY_CLOUD_EXECUTION_TIME_SETTINGS = "solrevex.cloud.cloud_default_max_process_execution_time";

	/**
	 * Default cloud run limit, in hours; initPlugin accepts values from 1 up to Integer.MAX_VALUE.
	 */
	public static final int DEFAULT_EXECUTION_TIME_SETTING = 12;

	/**
	 * Index into SELECTABLE_MAIL_SETTINGS, so 0 makes "always" the default choice.
	 */
	public static final int DEFAULT_MAIL_SETTING_INDEX = 0;
	public static final String MAIL_SETTING_ALWAYS = "always";
	public static final String MAIL_SETTING_ON_ERROR = "on error";
	public static final String MAIL_SETTING_NEVER = "never";
	/**
	 * Order matters: DEFAULT_MAIL_SETTING_INDEX refers to positions in this array.
	 */
	private static final String[] SELECTABLE_MAIL_SETTINGS = new String[] { MAIL_SETTING_ALWAYS, MAIL_SETTING_ON_ERROR, MAIL_SETTING_NEVER };

	/**
	 * Created in initGui and read by the run-action factory, so every menu the factory creates
	 * shows this one instance.
	 */
	private static ExecuteInCloudMenu executeInCloudMenu;

	private static PrivateConnectionObserver connectionObserver = new PrivateConnectionObserver();
	private static PrivateBroadcastObserver broadcastObserver = new PrivateBroadcastObserver();

	public static void initPlugin() {
		// Preferences are registered before any login attempt, independent of whether a token is
		// present.
		ParameterService.registerParameter(new ParameterTypeCategory(PROPERTY_CLOUD_MAIL_SETTINGS, "Send email when a process terminates in the cloud?", SELECTABLE_MAIL_SETTINGS,
				DEFAULT_MAIL_SETTING_INDEX));
		ParameterService.registerParameter(new ParameterTypeInt(PROPERTY_CLOUD_EXECUTION_TIME_SETTINGS, "Set the default maximum execution time for a process in the cloud (in hours)", 1,
				Integer.MAX_VALUE, DEFAULT_EXECUTION_TIME_SETTING));

		// Only when the token property exists does the client get a token and a user-info refresh;
		// otherwise the client is left as it was.
		String authToken = System.getProperty(PROPERTY_AUTH_TOKEN_KEY);
		if (authToken != null) {
			CloudClient.INSTANCE.setAuthToken(authToken);
			LogService.getRoot().log(Level.INFO, "Reading and using SolreVex Cloud auth token from system property!");
			// Overwritten right after use so later reads of this key no longer return the token.
			System.setProperty(PROPERTY_AUTH_TOKEN_KEY, "");
			try {
				// A failed refresh is ignored, so the token stays set and startup goes on to add
				// the repository.
				CloudClient.INSTANCE.updateUserInfo();
			} catch (CloudClientException e) {
				// nothing to do
			}
		}
		// Runs on every call, with or without a token.
		RepositoryManager.getInstance(null).addRepository(new CloudRepository("Cloud Repository"));
	}

	public static void initGui(final MainFrame mainframe) {
		mainframe.addMenu(-1, new CloudToolsMenu());

		// Assigned before the factory is registered so create() never sees a null menu.
		executeInCloudMenu = new ExecuteInCloudMenu();
		RunActionRegistry.INSTANCE.register(new MenuItemFactory() {

			@Override
			public List<MenuEntry> create() {
				return Collections.singletonList(new MenuEntry(executeInCloudMenu));
			}
		});
		executeInCloudMenu.setEnabled(true);
		executeInCloudMenu.setToolTipText(I18N.getGUIMessage("gui.action.button_bar.cloud_execution.tooltip"));

		CloudProcessMonitorView cloudProcessMonitor = new CloudProcessMonitorView(mainframe, new MonitoringModel());
		mainframe.registerDockable(cloudProcessMonitor);

		// Attached after the menus and monitor view exist, so a login event can repaint views that
		// are already built.
		CloudClient.INSTANCE.addConnectionObserver(connectionObserver);
		CloudClient.INSTANCE.addBroadcastObserver(broadcastObserver);
		ConnectionNotificationService.INSTANCE.init();
	}

	/**
	 * Ignores the reported state: true, false and null all trigger the same refresh.
	 */
	private static class PrivateConnectionObserver implements Observer<Boolean> {

		@Override
		public void update(Observable<Boolean> observable, Boolean isLoggedIn) {
			// refresh the available operators and repaint the affected views
			OperatorService.refreshOperatorDescriptions();
			SolreVexGUI.getMainFrame().getNewOperatorEditor().repaint();
			MainFrame currentMainFrame = SolreVexGUI.getMainFrame();
			currentMainFrame.getProcessPanel().getProcessRenderer().repaint();
		}

	}

	private static class PrivateBroadcastObserver implements Observer<BroadcastMessage> {

		@Override
		public void update(Observable<BroadcastMessage> observable, BroadcastMessage broadcast) {
			// Null broadcasts, null messages and messages of only whitespace are dropped without a
			// dialog.
			if (broadcast == null || broadcast.getMessage() == null || broadcast.getMessage().trim().isEmpty())
				return;
			SwingTools.showMessageDialog("cloud_broadcast", broadcast.getMessage());
		}
	}

	/**
	 * Hooks with empty bodies: nothing runs at these points.
	 */
	public static void initFinalChecks() {
	}

	public static void initPluginManager() {
	}

	/**
	 * Returns Boolean.FALSE.
	 */
	public static Boolean showAboutBox() {
		return false;
	}
}
