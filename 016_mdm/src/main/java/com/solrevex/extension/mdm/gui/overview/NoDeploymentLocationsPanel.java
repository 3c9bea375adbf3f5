/*
 * Builds the white panel shown when no deployment location exists: an arrow image above two HTML
 * link buttons, placed on the east side. Clicking the header link calls doClick() on the given
 * addLocationButton, so adding a location runs that button's own action. Clicking the main text
 * opens a help dialog loaded from the help resources. Vertical glue below the content takes the
 * spare height, keeping the image and text together at the top.
 */
package com.solrevex.extension.mdm.gui.overview;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.SimpleHelpDialog;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel showing an introduction to deploying models. Basically combines graphic and text.
 */
class NoDeploymentLocationsPanel extends JPanel {

	private static final long serialVersionUID = -6016312268120632547L;

	/**
	 * The arrow image is looked up from this prefix and the file name below, using this class's
	 * class loader.
	 */
	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
	private static final String INTRO_ARROWS = "intro_arrows_up.png";

	/**
	 * Colours are turned into hex strings when the class is loaded and placed in inline CSS. The
	 * anchor's href is "#"; clicks are handled by the button's action, not by the link.
	 */
	private static final String INTRO_HEADER_TEXT = "<html><span style=\"color: " + ChartTools.toHex(
			ChartTools.NEUTRAL2_COLOR) + "; font-size: 28px\">Start by </span>"
			+ "<span><a href=\"#\" style=\"color: " + ChartTools.toHex(WebButton.HIGHLIGHTED_BACKGROUND_COLOR)
			+ "; text-decoration: none; font-size: 28px; font-weight: bold\">adding a deployment location!</a></span></html>";
	private static final String INTRO_MAIN_TEXT = "<html><p style=\"color: " + ChartTools.toHex(
			ChartTools.NEUTRAL2_COLOR) + "; font-size: 13px; font-weight: normal\">Once you have a location, you can add manage your deployments there and add models"
					+ " to them.</p>" + "<p style=\"color: " + ChartTools.toHex(
							ChartTools.NEUTRAL2_COLOR) + "; font-size: 13px; font-weight: normal\">Want to learn more? Watch a quick "
							+ "<a href=\"#\" style=\"color: " + ChartTools.toHex(ChartTools.TABLE_ALTERNATIVE1_COLOR)
							+ "; text-decoration: underline; font-weight: bold\">getting started video</a>.</p></html>";

	/**
	 * Prefix and file name of the help page that the main text's link opens.
	 */
	private static final String HELP_RESOURCE_PREFIX = "com/solrevex/extension/mdm/resources/help/";
	private static final String INTRO_HELP = "introduction_video.html";

	NoDeploymentLocationsPanel(WebButton addLocationButton) {
		initGUI(addLocationButton);
	}

	private void initGUI(final WebButton addLocationButton) {
		URL arrowsURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, INTRO_ARROWS);
		ImageIcon arrowsIcon = new ImageIcon(arrowsURL);

		// setting up the panel, content goes on the right
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		// text part
		JPanel eastPanel = new JPanel(new GridBagLayout());
		eastPanel.setBackground(Color.WHITE);
		// The 125 px right padding keeps the content away from the right edge of the east region.
		eastPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 125));
		GridBagConstraints centerC = new GridBagConstraints();
		centerC.fill = GridBagConstraints.BOTH;
		centerC.weightx = 1;
		// Zero vertical weight makes the icon and message rows take only their preferred height;
		// only the glue added last gets weight.
		centerC.weighty = 0;
		centerC.anchor = GridBagConstraints.NORTHWEST;
		centerC.insets = new Insets(0, 0, 0, 0);
		centerC.gridwidth = GridBagConstraints.REMAINDER; // end row

		// add icon
		JPanel iconPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		iconPanel.setBackground(Color.WHITE);
		JLabel iconLabel = new JLabel(arrowsIcon);
		iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
		iconPanel.add(iconLabel);
		eastPanel.add(iconPanel, centerC);

		// text
		JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		messagePanel.setBackground(Color.WHITE);

		// heading
		JPanel headerMainPanel = new JPanel();
		headerMainPanel.setBackground(Color.WHITE);
		headerMainPanel.setLayout(new BoxLayout(headerMainPanel, BoxLayout.Y_AXIS));
		LinkLocalButton headerLabel = new LinkLocalButton(new AbstractAction(INTRO_HEADER_TEXT) {

			private static final long serialVersionUID = -7867454990653972039L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// doClick fires the add button's own listeners, so this link needs no separate
				// add-location logic.
				addLocationButton.doClick();
			}
		});
		headerLabel.setHighlighter(null);
		headerMainPanel.add(headerLabel);

		// main part
		LinkLocalButton mainLabel = new LinkLocalButton(new AbstractAction(INTRO_MAIN_TEXT) {

			private static final long serialVersionUID = -2231577705421290831L;

			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleHelpDialog helpDialog = new SimpleHelpDialog(PluginInitModelSimulator.getMainApplicationFrame(),
						getClass().getClassLoader(), HELP_RESOURCE_PREFIX, INTRO_HELP);
				// The help dialog is a fixed 1200 by 800 and is centred on the main application
				// frame.
				helpDialog.setSize(1200, 800);
				helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
				helpDialog.setVisible(true);
			}
		});
		mainLabel.setHighlighter(null);
		headerMainPanel.add(mainLabel);

		messagePanel.add(headerMainPanel);

		// add message to east
		eastPanel.add(messagePanel, centerC);

		// add vertical glue to keep everything tight and small
		centerC.weighty = 1;
		eastPanel.add(Box.createVerticalGlue(), centerC);

		// In the EAST region the panel keeps its preferred width and stretches to the full height.
		add(eastPanel, BorderLayout.EAST);
	}

}
