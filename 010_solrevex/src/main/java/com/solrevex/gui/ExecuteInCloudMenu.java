/*
 * Builds a menu whose contents are rebuilt from four fields: login status, whether the open
 * process is stored in a cloud repository, the latest broadcast message and the next maintenance
 * interval. The constructor registers observers on the cloud client, the main frame's process
 * editor and storage listeners, and the maintenance service. Each observer updates these fields
 * and then queues updateGUI with invokeLater. updateGUI clears the menu, refreshes the two inner
 * panels and adds, in order, the info panel, a maintenance entry, one item per suggested hardware
 * sorted by cost, an upgrade link and the credits panel, with separators between groups. On each
 * login a background thread fetches the operator whitelist.
 */
package com.solrevex.gui;

import com.solrevex.Process;
import com.solrevex.ProcessStorageListener;
import com.solrevex.gui.actions.ExecuteInCloudAction;
import com.solrevex.gui.look.Colors;
import com.solrevex.gui.processeditor.ExtendedProcessEditor;
import com.solrevex.gui.tools.CloudGUIUtilities;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkButton;
import com.solrevex.job.entity.Hardware;
import com.solrevex.maintenance.MaintenanceInterval;
import com.solrevex.maintenance.MaintenanceService;
import com.solrevex.operator.Operator;
import com.solrevex.repository.CloudRepository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.BroadcastMessage;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudUtilities;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Observable;
import com.solrevex.tools.Observer;
import com.solrevex.tools.RMUrlHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Menu for selecting cloud hardware for process execution.
 * The idea is that users can log in to their SolreVex Cloud account and select the hardware the
 * current process should be executed on. The submenu of this menu contains the following entries:
 * <ul>
 *   <li>Broadcast message for users of the cloud. This entry is only displayed if a broadcast
 *       message has been received.
 *   <li>A hint to store the process in the cloud if it cannot be executed there yet.
 *   <li>An indicator for the maintenance status. This entry will not always be displayed as maintenance
 *       intervals might not be scheduled.
 *   <li>The suggested hardware configurations, sorted by cost.
 *   <li>A link to upgrade the subscription if some hardware is not available to the user.
 *   <li>A button to log in.
 *   <li>A button to buy more credits.
 * </ul>
 *
 */
@SuppressFBWarnings(value="SE_BAD_FIELD_STORE",justification="Do not serialize much, so no need for custom serialization methods")
public class ExecuteInCloudMenu extends JMenu {

	/**
	 * Holds the buy-credits link and is rebuilt from scratch on every updateGUI, so the credit
	 * count is read fresh from the user info each time. When logged out it stays empty; the outer
	 * menu only adds it while logged in.
	 */
	private class CloudStatusPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		public CloudStatusPanel() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBackground(Colors.MENU_ITEM_BACKGROUND);
			updateGUI();
		}

		public void updateGUI() {
			removeAll();
			if (loggedIn) {
				// The current credit count is passed as an argument to the action's resource key.
				int credits = CloudClient.INSTANCE.getUserInfo().getCurrentCredits();
				add(new LinkButton(new ResourceAction("cloud_execution.buy_credits", credits) {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							RMUrlHandler.browse(new URI(CREDITS_URL));
						} catch (IOException | URISyntaxException e1) {
							SwingTools.showVerySimpleErrorMessage("cloud_account.url_error", CREDITS_URL);
						}
					}
				}));
			}

			// revalidate is needed after removeAll and add so the layout is recomputed for the new
			// children.
			revalidate();
		}
	}

	/**
	 * While logged in, shows the broadcast message and the store-in-cloud hint; while logged out,
	 * shows only a login link. The empty flag records whether anything was added, so the outer
	 * menu can skip the panel and its separators.
	 */
	private class CloudInfoPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private boolean empty = true;

		public CloudInfoPanel() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBackground(Colors.MENU_ITEM_BACKGROUND);
			updateGUI();
		}

		public boolean isEmpty() {
			return empty;
		}

		public void updateGUI() {
			removeAll();
			// Reset before rebuilding; otherwise a stale false would keep an empty panel and extra
			// separators in the menu.
			empty = true;
			if (loggedIn) {

				if (broadcastMessage != null) {
					JPanel wrapper = new JPanel();
					wrapper.setBackground(Colors.MENU_ITEM_BACKGROUND);
					wrapper.add(new JLabel(I18N.getGUILabel("cloud_execution.info_box", broadcastMessage.getMessage())));
					add(wrapper);
					empty = false;
				}
				// processRunnable is false unless updateExecuteActionStatus found the process
				// stored in a CloudRepository.
				if (!processRunnable) {
					JPanel wrapper = new JPanel();
					wrapper.setBackground(Colors.MENU_ITEM_BACKGROUND);
					wrapper.add(new JLabel(I18N.getGUILabel("cloud_execution.store_in_cloud")));
					add(wrapper);
					empty = false;
				}
			} else {
				add(new LinkButton(new ResourceAction("cloud_execution.log_in") {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						CloudGUIUtilities.login();
						// Clearing the selected path closes the open menu chain once login has
						// been called.
						MenuSelectionManager.defaultManager().clearSelectedPath();
					}
				}));
				empty = false;
			}
			revalidate();
		}
	}

	/**
	 * Built once in an instance initializer and reused; updateGUI adds it only when some suggested
	 * hardware is unsubscribed.
	 */
	private JPanel upgradePanel = new JPanel() {

		private static final long serialVersionUID = 1L;

		{
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBackground(Colors.MENU_ITEM_BACKGROUND);
			add(new LinkButton(new ResourceAction("cloud_execution.upgrade") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						RMUrlHandler.browse(new URI(SUBSCRIBE_URL));
					} catch (IOException | URISyntaxException e1) {
						SwingTools.showVerySimpleErrorMessage("cloud_account.url_error", SUBSCRIBE_URL);
					}
				}
			}));
		}
	};

	private static final long serialVersionUID = 1L;

	/**
	 * Resolved once from the GUI message bundle when the class is loaded.
	 */
	private static final String CREDITS_URL = I18N.getGUIMessage("gui.cloud_account.credits.url");
	private static final String SUBSCRIBE_URL = I18N.getGUIMessage("gui.cloud_account.subscription.url");
	private static final String MAINTENANCE_TIME_UNKNOWN = I18N.getGUIMessage("gui.cloud.maintenance.time_unknown.label");

	/**
	 * DateFormat is not thread-safe, so each thread gets its own medium date and time formatter.
	 */
	private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		}
	};

	/**
	 * key of the {@link ProgressThread} used to query the available operator list
	 *
	 */
	private static final String PROGRESS_THREAD_QUERY_WHITELIST = "cloud_job_query_whitelist";

	/**
	 * Null entries sort first, then ascending credits per minute; ties put subscribed hardware
	 * before unsubscribed, then order by name. Example: C at 3 credits, B at 5 subscribed, A at 5
	 * unsubscribed sorts as C, B, A. The subscription state is queried from the cloud client on
	 * every comparison.
	 */
	private static final Comparator<Hardware> HARDWARE_COST_COMPARATOR = new Comparator<Hardware>() {
		@Override
		public int compare(Hardware h1, Hardware h2) {
			if (h1 == null || h2 == null) {
				if (h1 != null) {
					return 1;
				} else if (h2 != null) {
					return -1;
				}

				// Both null
				return 0;
			}

			int comparison = Integer.compare(h1.getCreditsPerMinute(), h2.getCreditsPerMinute());
			boolean subscribed1 = CloudClient.INSTANCE.isUserSubscribedToHardware(h1);
			boolean subscribed2 = CloudClient.INSTANCE.isUserSubscribedToHardware(h2);
			if (comparison == 0) {
				if (subscribed1 == subscribed2) {
					comparison = h1.getName().compareTo(h2.getName());
				} else if (subscribed1) {
					// Same cost, subscribed hardware comes first
					comparison = -1;
				} else {
					// Same cost, unsubscribed hardware comes last
					comparison = 1;
				}
			}

			return comparison;
		}
	};

	private ProgressThread whitelistQuery = new ProgressThread(PROGRESS_THREAD_QUERY_WHITELIST, false) {

		@Override
		public void run() {
			// The total is set to 100 and then completed, with no intermediate progress.
			getProgressListener().setTotal(100);

			List<String> fetchedOperatorWhitelist = CloudClient.INSTANCE.getOperatorWhitelist();
			// A null or empty result leaves the previously set whitelist unchanged and only logs a
			// warning.
			if (fetchedOperatorWhitelist == null || fetchedOperatorWhitelist.isEmpty()) {
				LogService.getRoot().log(Level.WARNING, "Failed to fetch available operator whitelist from Cloud");
			} else {
				CloudUtilities.setWhitelist(fetchedOperatorWhitelist);
			}

			getProgressListener().complete();
		}
	};

	/**
	 * Field initializers run in textual order, so these are false or null when the panels below
	 * build themselves for the first time.
	 */
	private boolean loggedIn = false;

	private boolean processRunnable = false;

	private BroadcastMessage broadcastMessage = null;

	private MaintenanceInterval maintenanceInterval = null;

	/**
	 * The panel constructors call their own updateGUI, which reads the fields declared above.
	 */
	private final CloudInfoPanel infoPanel = new CloudInfoPanel();

	private final CloudStatusPanel statusPanel = new CloudStatusPanel();

	/**
	 * A single Runnable is reused for every invokeLater, and each run rebuilds the whole menu.
	 */
	private final Runnable updateGUI = new Runnable() {
		@Override
		public void run() {
			updateGUI();
		}
	};

	/**
	 * Creates a new menu for selecting a hardware.
	 * All necessary listeners will be added automatically.
	 * 
	 */
	public ExecuteInCloudMenu() {
		// The icon is optional; without the bundle key the menu shows text only.
		String iconName = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action.cloud_execution.execute.icon");
		if (iconName != null) {
			setIcon(SwingTools.createIcon("16/" + iconName));
		}
		setText(I18N.getGUILabel("cloud_execution.menu"));

		CloudClient.INSTANCE.addConnectionObserver(new Observer<Boolean>() {

			@Override
			public void update(Observable<Boolean> observable, Boolean status) {
				loggedIn = status;
				// The runnable status is recomputed from the main frame's current process, because
				// hardware items are enabled only when it is true.
				updateExecuteActionStatus(SolreVexGUI.getMainFrame().getProcess());
				if (loggedIn) {
					// Started only on login; logging out keeps whatever whitelist was set before.
					whitelistQuery.start();
				}
				SwingUtilities.invokeLater(updateGUI);
			}
		});

		CloudClient.INSTANCE.addBroadcastObserver(new Observer<BroadcastMessage>() {

			@Override
			public void update(Observable<BroadcastMessage> observable, BroadcastMessage message) {
				broadcastMessage = message;
				SwingUtilities.invokeLater(updateGUI);
			}
		});

		SolreVexGUI.getMainFrame().addExtendedProcessEditor(new ExtendedProcessEditor() {

			@Override
			public void setSelection(List<Operator> selection) {}

			@Override
			public void processUpdated(Process process) {}

			@Override
			public void processChanged(Process process) {
				updateExecuteActionStatus(process);
				SwingUtilities.invokeLater(updateGUI);
			}

			@Override
			public void processViewChanged(Process process) {}
		});

		SolreVexGUI.getMainFrame().addProcessStorageListener(new ProcessStorageListener() {

			@Override
			public void stored(Process process) {
				updateExecuteActionStatus(process);
				SwingUtilities.invokeLater(updateGUI);
			}

			@Override
			public void opened(Process process) {}
		});

		MaintenanceService.INSTANCE.addMaintenanceObserver(new Observer<List<MaintenanceInterval>>() {

			@Override
			public void update(Observable<List<MaintenanceInterval>> observable, List<MaintenanceInterval> arg) {
				// The list argument is ignored; the service is asked directly for the next
				// interval.
				maintenanceInterval = MaintenanceService.INSTANCE.getNextMaintenanceInterval();
				SwingUtilities.invokeLater(updateGUI);
			}
		});

		// The first build runs directly in the constructor; later rebuilds are queued by the
		// observers.
		updateGUI();

		// Whitelist queries wait for each other instead of running concurrently
		whitelistQuery.addDependency(PROGRESS_THREAD_QUERY_WHITELIST);
	}

	/**
	 * Rebuilds the entire menu. When logged out, only the info panel with its login link is added.
	 * The observers queue it with invokeLater, while the constructor calls it directly.
	 */
	private void updateGUI() {
		removeAll();
		infoPanel.updateGUI();
		statusPanel.updateGUI();
		if (!infoPanel.isEmpty()) {
			add(infoPanel);
		}
		if (loggedIn) {
			if (maintenanceInterval != null) {
				// This separator appears only when the info panel precedes it, so the menu never
				// starts with a separator.
				if (!infoPanel.isEmpty()) {
					addSeparator();
				}
				long startTime = maintenanceInterval.getStartTime();
				// A non-positive start time counts as unknown. Example: startTime 0 gives the key
				// cloud.maintenance with the time-unknown label.
				Date startDate = startTime <= 0 ? null : new Date(startTime);
				String key;
				Object[] arguments;
				if (startDate != null) {
					// A start time already in the past selects the running variant, with the
					// formatted start date as its argument.
					if (startTime < System.currentTimeMillis()) {
						key = "cloud.maintenance_running";
					} else {
						key = "cloud.maintenance";
					}
					arguments = new Object[]{formatDate(startDate)};
				} else {
					key = "cloud.maintenance";
					arguments = new Object[]{MAINTENANCE_TIME_UNKNOWN};
				}
				add(new ResourceAction(key, arguments) {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						showMaintenanceDialog();
					}
				});
			}
			// Separates the info and maintenance group from the hardware list.
			if (maintenanceInterval != null || !infoPanel.isEmpty()) {
				addSeparator();
			}
			// Copying lets the sort reorder the entries without touching the list returned by the
			// client.
			List<Hardware> suggestedHardware = new ArrayList<>(CloudClient.INSTANCE.getSuggestedHardware());
			Collections.sort(suggestedHardware, HARDWARE_COST_COMPARATOR);

			boolean upgradePossible = false;
			for (Hardware hardware : suggestedHardware) {
				boolean subscribed = CloudClient.INSTANCE.isUserSubscribedToHardware(hardware);
				// upgradePossible becomes true as soon as any listed hardware is unsubscribed.
				upgradePossible |= !subscribed;
				JMenuItem item = new JMenuItem(new ExecuteInCloudAction(hardware));
				item.setText(String.format(I18N.getGUILabel("cloud_execution.hardware_entry"), hardware.getName(),
						hardware.getCreditsPerMinute(), hardware.getHardwareDescription()));
				// Unsubscribed hardware is still listed but disabled. Every item is disabled while
				// the process is not stored in the cloud.
				item.setEnabled(processRunnable && subscribed);
				add(item);
			}

			if (upgradePossible) {
				add(upgradePanel);
			}

			// A separator before the status panel is added only if hardware items or the upgrade
			// link precede it.
			if (!suggestedHardware.isEmpty() || upgradePossible) {
				addSeparator();
			}

			add(statusPanel);
		}
		revalidate();
		// Packing the popup resizes it to fit the new contents, even while it is open.
		getPopupMenu().pack();
	}

	/**
	 * Queries the service again instead of using the cached field, so the dialog shows the current
	 * interval; a null interval shows nothing. Non-positive start or end times appear as the
	 * time-unknown label. The presence of a description selects which message key is used.
	 */
	private void showMaintenanceDialog() {
		MaintenanceInterval maintenanceInterval = MaintenanceService.INSTANCE.getNextMaintenanceInterval();
		if (maintenanceInterval != null) {
			long startTime = maintenanceInterval.getStartTime();
			long endTime = maintenanceInterval.getEndTime();
			String description = maintenanceInterval.getDescription();
			Date startDate = startTime <= 0 ? null : new Date(startTime);
			Date endDate = endTime <= 0 ? null : new Date(endTime);
			String startTimeStr = startDate != null ? formatDate(startDate) : MAINTENANCE_TIME_UNKNOWN;
			String endTimeStr = endDate != null ? formatDate(endDate) : MAINTENANCE_TIME_UNKNOWN;

			if (description != null) {
				SwingTools.showMessageDialog("maintenance_description", startTimeStr, endTimeStr, description);
			} else {
				SwingTools.showMessageDialog("maintenance", startTimeStr, endTimeStr);
			}
		}
	}

	private String formatDate(Date date) {
		return DATE_FORMAT.get().format(date);
	}

	private void updateExecuteActionStatus(Process process) {
		try {
			RepositoryLocation location = process.getRepositoryLocation();
			// The process is runnable only if it has a repository location whose repository is a
			// CloudRepository; a RepositoryException counts as not runnable.
			processRunnable = location != null && location.getRepository() instanceof CloudRepository;
		} catch (RepositoryException e) {
			processRunnable = false;
		}
	}
}
