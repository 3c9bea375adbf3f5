package com.solrevex.extension.professional.operator.license;

import com.solrevex.Process;
import com.solrevex.adaption.belt.IOTable;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.example.ExampleSet;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.license.LicenseDialog;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.bubble.BubbleWindow;
import com.solrevex.gui.tools.bubble.PortInfoBubble;
import com.solrevex.gui.tools.components.LinkRemoteButton;
import com.solrevex.license.LicenseConstants;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.violation.LicenseConstraintViolation;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.RMUrlHandler;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A bubble that shows some options to fix the current limit violation.
 *
 */
final class DataRowLimitBubble {

	/** for access/update requests from the bubble actions */
	static final class DataRowResult {
		/**
		 * A snapshot of the bubble's outcome, taken after the modal bubble has closed.
		 */
		private boolean isFixedByUpgrade;
		private boolean isDownsampled;

		public DataRowResult(boolean isFixedByUpgrade, boolean isDownsampled) {
			this.isFixedByUpgrade = isFixedByUpgrade;
			this.isDownsampled = isDownsampled;
		}

		/**
		 * Either an upgrade that lifted the limit or a downsampling counts as a fix.
		 */
		public boolean isFixed() {
			return isFixedByUpgrade || isDownsampled;
		}

		public boolean isFixedByUpgrade() {
			return isFixedByUpgrade;
		}

		public boolean isDownsampled() {
			return isDownsampled;
		}
	}

	private static final String DOCUMENTATION_LINK = I18N.getGUILabel("too_much_data.learn_more.url");
	private static final String LICENSE_LINK = I18N.getGUILabel("too_much_data.upgrade.url");

	private static final Action DOCUMENTATION_ACTION = new ResourceAction("too_much_data.learn_more") {
		private static final long serialVersionUID = 1L;

		@Override
		public void loggedActionPerformed(ActionEvent e) {
			RMUrlHandler.openInBrowser(DOCUMENTATION_LINK);
		}

	};

	private final PortInfoBubble bubble;
	private final InputPort port;
	private final int size;
	/**
	 * Not final: an upgrade that raises the limit but not enough replaces it, so a later
	 * downsample keeps as many rows as the new license allows.
	 */
	private int licenseLimit;
	/**
	 * Both flags are written by the button actions while the bubble is open, and are read by
	 * show() after it closes.
	 */
	private boolean isFixedByUpgrade;
	private boolean isDownsampled;

	/**
	 * Creates a new bubble with the options to downsample the data or to upgrade the license.
	 *
	 * @param port
	 * 		the port at which the violation occurred
	 * @param exampleSet
	 * 		the current data that violates the constraint
	 * @param licenseLimit
	 * 		the current license limit
	 */
	DataRowLimitBubble(final InputPort port, final IOObject exampleSet, final int licenseLimit) {
		this.port = port;
		this.licenseLimit = licenseLimit;
		if (exampleSet instanceof IOTable) {
			size = (int) ((IOTable) exampleSet).getTable().height();
		} else {
			// Any data that is not an IOTable must be an ExampleSet, or this cast fails.
			size = ((ExampleSet) exampleSet).size();
		}
		bubble = new PortInfoBubble.PortBubbleBuilder(SolreVexGUI.getMainFrame(), findPortInRootProcess(port), "too_much_data", size, licenseLimit)
				.setStyle(BubbleWindow.BubbleStyle.WARNING)
				.setAdditionalComponents(createButtonPanel())
				.setEnsureVisible(true)
				.setAlignment(BubbleWindow.AlignedSide.LEFT)
				.build();

		bubble.setFocusableWindowState(true);
		// Application modality is what makes setVisible in show() block until the bubble is
		// closed.
		bubble.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

	}

	/**
	 * Find and use the corresponding port in the root process to ensure that the bubble is displayed besides the
	 * relevant operator in the visualization.
	 *
	 * @param port
	 * 		the port that was used to obtain the violation
	 * @return the port in the root process or the given port if it could not be matched
	 */
	private InputPort findPortInRootProcess(final InputPort port) {
		try {
			// if a nested process created the violation we want to display the bubble for the root process, so traverse up
			Operator operator = port.getPorts().getOwner().getOperator();
			// The lookup relies on the nested operator having the same name and port name in the
			// root process. Any failure, including a null lookup, falls to the catch block and
			// uses the given port.
			Process rootProcess = operator.getRoot().getProcess();
			// check if root process is same as current process, i.e. we a not in a nested process
			if (rootProcess.equals(operator.getProcess())) {
				// no need for any translation
				return port;
			}
			// find the same operator as in the nested process, but in the root process
			return rootProcess.getOperator(operator.getName()).getInputPorts().getPortByName(port.getName());
		} catch (Exception e) {
			LogService.getRoot().log(Level.INFO, "com.solrevex.extension.professional.operator.license.DataRowLimitBubble.port_locate_failed", e);
			return port;
		}
	}

	/**
	 * Creates a panel with buttons that can be used to fix the violation.
	 *
	 * @return the panel
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 0, 10, 20);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;

		LinkRemoteButton documentationLink = new LinkRemoteButton(DOCUMENTATION_ACTION);

		Action upgradeAction = new ResourceAction("too_much_data.upgrade") {
			private static final long serialVersionUID = 1L;

			@Override
			public void loggedActionPerformed(ActionEvent e) {
				upgrade();
			}

		};
		JButton upgradeButton = new JButton(upgradeAction);
		upgradeButton.setOpaque(false);

		// The button exists before its action so the action can disable it.
		JButton downsampleButton = new JButton();
		Action downsampleAction = new ResourceAction("too_much_data.downsample") {
			private static final long serialVersionUID = 1L;

			@Override
			public void loggedActionPerformed(ActionEvent e) {
				// disable all buttons since this is a one-time option only
				upgradeButton.setEnabled(false);
				downsampleButton.setEnabled(false);
				documentationLink.setEnabled(false);
				downsample();
			}

		};
		downsampleButton.setAction(downsampleAction);
		downsampleButton.setOpaque(false);

		panel.add(downsampleButton, gbc);
		gbc.gridx = 1;
		panel.add(upgradeButton, gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		panel.add(documentationLink, gbc);

		return panel;
	}

	private void upgrade() {

		// also open the license page in the browser
		new ProgressThread("opening_license_page") {

			@Override
			public void run() {
				RMUrlHandler.openInBrowser(LICENSE_LINK);
			}

		}.start();

		// show the license dialog
		new LicenseDialog().setVisible(true);
		bubble.toFront();

		// see if a limit violation still occurs - if not, the upgrade did fix it
		LicenseConstraintViolation<Integer, Integer> violation = LicenseManagerRegistry.INSTANCE.get()
				.checkConstraintViolation(ProductConstraintManager.INSTANCE.getProduct(), LicenseConstants.DATA_ROW_CONSTRAINT, size, false);
		// No violation means the current row count now fits the active license.
		if (violation == null) {
			isFixedByUpgrade = true;
			bubble.killBubble(true);
			ActionStatisticsCollector.INSTANCE.log("row-limit", "upgrade_fix", LicenseManagerRegistry.INSTANCE.get().getActiveLicense(ProductConstraintManager.INSTANCE.getProduct()).getProductEdition());
		} else {
			// still a limit violation, update the bubble to show the new limit
			Integer newLicenseLimit = violation.getConstraintValue();
			// Only a higher limit updates the text and the stored limit. An equal or lower one is
			// logged as no upgrade.
			if (newLicenseLimit > licenseLimit) {
				bubble.setMainText(I18N.getGUIMessage("gui.bubble.too_much_data_new.body", size, newLicenseLimit));
				licenseLimit = newLicenseLimit;
				ActionStatisticsCollector.INSTANCE.log("row-limit", "upgrade_not_enough", LicenseManagerRegistry.INSTANCE.get().getActiveLicense(ProductConstraintManager.INSTANCE.getProduct()).getProductEdition());
			} else {
				ActionStatisticsCollector.INSTANCE.log("row-limit", "upgrade_selected", "no_upgrade");
			}
		}
	}

	private void downsample() {

		new ProgressThread("downsampling_data") {

			@Override
			public void run() {
				try {
					// isDownsampled is set only if this call returns normally.
					DataRowLimitCheck.downsample(port, licenseLimit);
					isDownsampled = true;
				} catch (UserError e) {
					LogService.getRoot().log(Level.SEVERE, "Failed to downsample data: " + e.getMessage(), e);
				}

				// The bubble is closed even if downsampling failed, which lets show() return.
				bubble.killBubble(true);
				ActionStatisticsCollector.INSTANCE.log("row-limit", "exceeded", "downsampled");
			}
		}.start();

	}

	/**
	 * Makes the bubble visible.
	 *
	 * @return whether a fixing option was used or not.
	 */
	DataRowResult show() {
		ActionStatisticsCollector.INSTANCE.log("row-limit", "dialog", "bubble");
		// the bubble is modal, so this blocks until the bubble is closed
		bubble.setVisible(true);
		return new DataRowResult(isFixedByUpgrade, isDownsampled);
	}

}
