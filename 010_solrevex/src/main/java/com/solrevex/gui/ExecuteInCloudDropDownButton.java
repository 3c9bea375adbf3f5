/*
 * Builds the toolbar drop-down button for running the current process in the cloud, and fills its
 * popup each time it opens. If the process is runnable, the popup lists suggested hardware sorted
 * by cost. Subscribed hardware gets an item that starts an ExecuteInCloudAction, and unsubscribed
 * hardware gets a greyed item that opens the subscription page. Otherwise the popup shows a single
 * save entry. Enabling the button starts a background ProgressThread that fetches the operator
 * whitelist and hands it to CloudUtilities. Callers must keep processRunnable current through
 * setProcessRunnable, because getPopupMenu reads it.
 */
package com.solrevex.gui;

import com.solrevex.gui.actions.ExecuteInCloudAction;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ScrollableJPopupMenu;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.DropDownButton;
import com.solrevex.job.entity.Hardware;
import com.solrevex.job.exception.JobSetupException;
import com.solrevex.subscription.entity.SubscriptionPlan;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudUtilities;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.RMUrlHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * This class represents the button that allows to select different Cloud Hardware to execute
 * SolreVex Processes at.
 *
 */
@SuppressFBWarnings("SE_BAD_FIELD_STORE")
public class ExecuteInCloudDropDownButton extends DropDownButton {

	/**
	 * Picks the colour set getText uses: NORMAL for subscribed hardware, BRIGHT and BRIGHTER for
	 * the two states of an unsubscribed item.
	 */
	private enum TextColor {
		NORMAL,
		BRIGHT,
		BRIGHTER,
	}

	/**
	 * One shared listener for every unsubscribed hardware item; if the URI cannot be built or
	 * browsed, it shows an error message that includes the URL.
	 */
	private static final ActionListener SUBSCRIBE_ACTION_LISTENER = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				RMUrlHandler.browse(new URI(SUBSCRIPTION_URL));
			} catch (IOException | URISyntaxException e1) {
				SwingTools.showVerySimpleErrorMessage("cloud_account.url_error", SUBSCRIPTION_URL);
			}

		}
	};

	/**
	 * Orders hardware by ascending credits per minute, then subscribed before unsubscribed, then
	 * by name. Example: two machines at 2 credits with only h1 subscribed give -1, so h1 comes
	 * first. A null sorts before any non-null entry.
	 */
	private static final Comparator<Hardware> HARDWARE_COST_COMPARATOR = new Comparator<Hardware>() {

		@Override
		public int compare(Hardware h1, Hardware h2) {
			if (h1 != null && h2 != null) {
				// compare credits per minute, if same compare subscriptions
				int comparison = Integer.compare(h1.getCreditsPerMinute(), h2.getCreditsPerMinute());
				boolean a1 = CloudClient.INSTANCE.isUserSubscribedToHardware(h1);
				boolean a2 = CloudClient.INSTANCE.isUserSubscribedToHardware(h2);
				if (comparison == 0) {
					if (a1 == a2) {
						// if both or neither subscribed sort by hardware name
						comparison = h1.getName().compareTo(h2.getName());
					} else {
						comparison = a1 ? -1 : 1;
					}
				}
				return comparison;
			} else if (h1 != null) {
				return 1;
			} else if (h2 != null) {
				return -1;
			}
			// else both are null
			return 0;
		}
	};

	private static final Color BACKGROUND_COLOR = new Color(230, 230, 230);

	private static final Color DARK_CIRCLE_COLOR = new Color(210, 210, 210);
	private static final Color DARK_CIRCLE_FONT_COLOR = new Color(124, 124, 124);

	private static final Color NORMAL_HARDWARE_NAME_COLOR = Color.BLACK;
	private static final Color NORMAL_HARDWARE_DESCRIPTION_COLOR = new Color(70, 70, 70);

	private static final Color BRIGHT_HARDWARE_NAME_COLOR = new Color(124, 124, 124);
	private static final Color BRIGHT_HARDWARE_DESCRIPTION_COLOR = new Color(145, 145, 145);
	private static final Color BRIGHTER_HARDWARE_NAME_COLOR = new Color(210, 210, 210);
	private static final Color BRIGHTER_HARDWARE_DESCRIPTION_COLOR = new Color(215, 215, 215);

	private static final long serialVersionUID = 1L;

	private static final String PROGRESS_THREAD_QUERY_WHITELIST = "cloud_job_query_whitelist";

	private static final String CREDIT_PER_MINUTE = " " + I18N.getGUIMessage("gui.label.hardware.creditperminute.label");
	private static final String CREDITS_PER_MINUTE = " " + I18N.getGUIMessage("gui.label.hardware.creditsperminute.label");

	private static final ImageIcon ERROR_ICON = SwingTools.createIcon("16/"
			+ I18N.getGUIMessage("gui.error.cloud_execution.connection_error.icon"));

	private static final String SUBSCRIPTION_URL = I18N.getGUIMessage("gui.cloud_account.subscription.url");

	/**
	 * Stays false until the constructor body runs, so setEnabled calls made during super(null)
	 * don't touch whitelistQuery, which is still null at that point.
	 */
	private boolean initialized = false;
	private boolean processRunnable = false;
	private ProgressThread whitelistQuery = new ProgressThread(PROGRESS_THREAD_QUERY_WHITELIST,
			false) {

		public void run() {
			// The total is set only so the listener has a range; the fetch reports no steps
			// between this and complete().
			this.getProgressListener().setTotal(100);
			// request allowed operators from cloud

			List<String> fetchedOperatorWhitelist = CloudClient.INSTANCE.getOperatorWhitelist();
			// A null or empty result keeps whatever whitelist CloudUtilities already holds and
			// only logs a warning.
			if (fetchedOperatorWhitelist != null && !fetchedOperatorWhitelist.isEmpty()) {
				CloudUtilities.setWhitelist(fetchedOperatorWhitelist);
			} else {
				LogService.getRoot()
						.log(Level.WARNING,
								"Failed to fetch available operator whitelist from Cloud");
			}
			this.getProgressListener().complete();
		};
	};

	/**
	 * Constructs a button that allows to choose a {@link Hardware} the process should be executed
	 * at.
	 *
	 * The list of whitelisted operators is queried in the background each time the button gets
	 * enabled.
	 *
	 */
	public ExecuteInCloudDropDownButton() {
		// No action is passed; setUsePopupActionOnMainButton makes the main button part use the
		// popup action.
		super(null);
		this.setUsePopupActionOnMainButton();

		// The icon key is optional; when it is missing, the button keeps no icon instead of
		// failing.
		String iconName = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action.cloud_execution.execute.icon");
		if (iconName != null) {
			this.setIcon(SwingTools.createIcon("24/" + iconName));
		}
		// wait for whitelist queries that are already running
		whitelistQuery.addDependency(PROGRESS_THREAD_QUERY_WHITELIST);
		initialized = true;
	}

	@Override
	protected JPopupMenu getPopupMenu() {
		try {
			// Built fresh on every open, so hardware, subscriptions and the plan name are re-read
			// from CloudClient each time.
			ScrollableJPopupMenu menu = new ScrollableJPopupMenu(400);
			if (this.isProcessRunnable()) {
				for (JMenuItem item : createHWSelectionMenuItems()) {
					menu.add(item);
				}
			} else {
				// Shown when the process cannot run; it is the only entry in that menu.
				JMenuItem saveitem = new JMenuItem(I18N.getGUIMessage("gui.label.save_process_cloud.label"));
				saveitem.setIcon(SwingTools.createIcon("24/" + I18N.getGUIMessage("gui.label.save_process_cloud.icon")));
				menu.add(saveitem);
			}
			return menu;
		} catch (JobSetupException e) {

			// Any JobSetupException, including an empty hardware list, replaces the whole menu
			// with one error entry.
			JPopupMenu errorMenu = new JPopupMenu();
			JMenuItem menuItem = new JMenuItem(I18N.getGUIMessage("gui.error.cloud_execution.connection_error.label"));
			menuItem.setIcon(ERROR_ICON);
			errorMenu.add(menuItem);
			return errorMenu;
		}

	}

	/**
	 * Creates hardware menu items the user can click and run SolreVex processes on.
	 *
	 * @return a {@link List} of {@link JMenuItem} objects that relate to the currently suggested
	 *         Cloud Hardware.
	 * @throws JobSetupException
	 *             when no suggested hardware is available.
	 */
	private List<JMenuItem> createHWSelectionMenuItems() throws JobSetupException {

		// The returned list is sorted in place below, so its order changes for anyone else holding
		// it.
		List<Hardware> currentHardware = CloudClient.INSTANCE.getSuggestedHardware();
		if (!currentHardware.isEmpty()) {

			Collections.sort(currentHardware, HARDWARE_COST_COMPARATOR);

			List<JMenuItem> items = new ArrayList<>(currentHardware.size());
			SubscriptionPlan subscriptionPlan = CloudClient.INSTANCE.getActiveSubscriptionPlan();
			String subscriptionName;
			if (subscriptionPlan != null) {
				subscriptionName = subscriptionPlan.getName();
			} else {
				// Falls back to a localized label when no plan is active, so SubscriptionJMenuItem
				// always gets a name.
				subscriptionName = I18N.getGUIMessage("gui.label.subscription.unknown.label");
			}
			for (Hardware hw : currentHardware) {

				boolean isSubscribed = CloudClient.INSTANCE.isUserSubscribedToHardware(hw);
				JMenuItem menuItem;
				if (isSubscribed) {
					menuItem = new JMenuItem(getText(hw, TextColor.NORMAL));
					menuItem.addActionListener(new ExecuteInCloudAction(hw));
					menuItem.setIcon(new ExecuteInCloudMenuItemIcon(menuItem, hw));
				} else {
					// Gets two renderings, BRIGHT and BRIGHTER, plus the plan name.
					menuItem = new SubscriptionJMenuItem(getText(hw, TextColor.BRIGHT), getText(hw, TextColor.BRIGHTER),
							subscriptionName);
					menuItem.addActionListener(SUBSCRIBE_ACTION_LISTENER);
					// The grey circle and background mark hardware the user cannot run on yet.
					menuItem.setIcon(new ExecuteInCloudMenuItemIcon(menuItem, hw, DARK_CIRCLE_COLOR, DARK_CIRCLE_FONT_COLOR,
							BACKGROUND_COLOR));
				}
				// Text goes left so the icon sits at the right edge, where
				// ExecuteInCloudMenuItemIcon paints relative to the item width.
				menuItem.setHorizontalTextPosition(SwingConstants.LEFT);
				items.add(menuItem);
			}
			return items;
		}
		// Reached only for an empty hardware list; getPopupMenu turns it into the error menu.
		throw new JobSetupException();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// fetch the operator whitelist whenever the button gets enabled
		if (initialized && b) {
			// Runs on every enable, not just the first, so the whitelist is refreshed each time.
			whitelistQuery.start();
		}
	}

	public void setProcessRunnable(boolean b) {
		this.processRunnable = b;
	}

	public boolean isProcessRunnable() {
		return this.processRunnable;
	}

	/**
	 * Returns a String representation for the provided hardware and color.
	 *
	 * @param hw
	 * @param textColor
	 * @return String to display in GUI elements
	 */
	private final String getText(Hardware hw, TextColor textColor) {
		// getRGB returns ARGB with alpha ff for these opaque colours, so the hex string has eight
		// digits and substring(2) drops the alpha. Example: 0xFF464646 gives "ff464646" and then
		// "464646".
		String descriptionLine = "<div style=' font-size:9px; color:#";
		switch (textColor) {
			case BRIGHT:
				descriptionLine += Integer.toHexString(BRIGHT_HARDWARE_DESCRIPTION_COLOR.getRGB()).substring(2);
				break;
			case BRIGHTER:
				descriptionLine += Integer.toHexString(BRIGHTER_HARDWARE_DESCRIPTION_COLOR.getRGB()).substring(2);
				break;
			default:
				descriptionLine += Integer.toHexString(NORMAL_HARDWARE_DESCRIPTION_COLOR.getRGB()).substring(2);
				break;
		}
		descriptionLine += "'>";

		String divEnd = "</div>";

		StringBuilder builder = new StringBuilder();

		builder.append("<html>");
		builder.append("<div style='display: inline-block;'>");
		// The name line uses 12px bold; both description lines reuse descriptionLine at 9px.
		builder.append("<div style='font-size:12px;font-weight:bold;color:#");
		switch (textColor) {
			case BRIGHT:
				builder.append(Integer.toHexString(BRIGHT_HARDWARE_NAME_COLOR.getRGB()).substring(2));
				break;
			case BRIGHTER:
				builder.append(Integer.toHexString(BRIGHTER_HARDWARE_NAME_COLOR.getRGB()).substring(2));
				break;
			default:
				builder.append(Integer.toHexString(NORMAL_HARDWARE_NAME_COLOR.getRGB()).substring(2));
				break;
		}
		builder.append("'>");
		builder.append(hw.getName());
		builder.append(divEnd);
		builder.append(descriptionLine);
		builder.append(hw.getHardwareDescription());
		builder.append(divEnd);
		builder.append(descriptionLine);
		builder.append(hw.getCreditsPerMinute());
		builder.append(" ");
		// Only values above 1 use the plural, so both 0 and 1 read as singular.
		if (hw.getCreditsPerMinute() > 1) {
			builder.append(CREDITS_PER_MINUTE);
		} else {
			builder.append(CREDIT_PER_MINUTE);
		}
		// The first closing tag ends the credits line and the second ends the outer inline-block
		// div.
		builder.append(divEnd);
		builder.append(divEnd);
		builder.append("</html>");
		return builder.toString();
	}
}
