/*
 * Builds the empty-state screen that invites the user to load data. An arrow image sits beside two
 * HTML link buttons stacked vertically: the header opens the import view, the same target as the
 * Load Data button in DataSetsPanel, and the text below opens a help dialog showing the
 * getting-started video page. Both clicks are logged under their own action and source before
 * acting. Everything sits in a west panel whose top strut and bottom glue keep the message near
 * the top and at its preferred width.
 */
package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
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

class IntroPanel extends JPanel {

	private static final long serialVersionUID = -3946503588680137889L;

	/**
	 * Tools.getResource resolves the image from this prefix plus the file name through this
	 * class's class loader.
	 */
	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
	private static final String INTRO_ARROWS = "intro_arrows.png";

	/**
	 * The colours are turned into hex strings and built into the HTML once, when the class loads,
	 * so both link texts carry their own styling.
	 */
	private static final String INTRO_HEADER_TEXT = "<html><span style=\"color: "
			+ ChartTools.toHex(ChartTools.NEUTRAL2_COLOR) + "; font-size: 28px\">Start by </span>" +
			"<span><a href=\"#\" style=\"color: "
			+ ChartTools.toHex(WebButton.HIGHLIGHTED_BACKGROUND_COLOR)
			+ "; text-decoration: none; font-size: 28px; font-weight: bold\">loading some data!</a></span></html>";

	private static final String INTRO_MAIN_TEXT = "<html><p style=\"color: "
			+ ChartTools.toHex(ChartTools.NEUTRAL2_COLOR)
			+ "; font-size: 13px; font-weight: normal\">Once you have some data, you can edit it with the actions above.</p>"
			+ "<p style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR)
			+ "; font-size: 13px; font-weight: normal\">Want to learn more? Watch a quick <a href=\"#\" style=\"color: "
			+ ChartTools.toHex(ChartTools.TABLE_ALTERNATIVE1_COLOR)
			+ "; text-decoration: underline; font-weight: bold\">getting started video</a>.</p></html>";

	private static final String INTRO_HELP = "introduction_video.html";

	IntroPanel(final MainView mainView) {
		initGUI(mainView);
	}

	/**
	 * Sets up the internal UI and adds the components.
	 */
	private void initGUI(final MainView mainView) {
		URL arrowsURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, INTRO_ARROWS);
		ImageIcon arrowsIcon = new ImageIcon(arrowsURL);

		this.setLayout(new BorderLayout());
		this.setBackground(Color.WHITE);

		JPanel westPanel = new JPanel(new GridBagLayout());
		westPanel.setBackground(Color.WHITE);
		GridBagConstraints westC = new GridBagConstraints();
		westC.fill = GridBagConstraints.BOTH;
		westC.weightx = 1.0;
		westC.weighty = 0.0;
		westC.anchor = GridBagConstraints.NORTHWEST;
		westC.insets = new Insets(0, 0, 0, 0);
		// Zero is the value of GridBagConstraints.REMAINDER, so each component added with these
		// constraints takes a row of its own.
		westC.gridwidth = 0;
		westPanel.add(Box.createVerticalStrut(80), westC);

		JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		messagePanel.setBackground(Color.WHITE);
		JLabel iconLabel = new JLabel(arrowsIcon);
		// The 46-pixel bottom inset raises the arrows relative to the text beside them in the flow
		// row.
		iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0,46,4));
		messagePanel.add(iconLabel);

		JPanel headerMainPanel = new JPanel();
		headerMainPanel.setBackground(Color.WHITE);
		headerMainPanel.setLayout(new BoxLayout(headerMainPanel, BoxLayout.Y_AXIS));
		LinkLocalButton headerLabel = new LinkLocalButton(new AbstractAction(INTRO_HEADER_TEXT) {

			private static final long serialVersionUID = -7867454990653972039L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The source "description" tells this entry point apart from the "button" source
				// logged by the Load Data button.
				UsageStatistics.logTurboPrepAction(UsageStatistics.TP_LOAD_DATA_OPEN, "description");
				mainView.changeView(MainView.Views.IMPORT, null);
			}
		});
		headerLabel.setHighlighter(null);

		headerMainPanel.add(headerLabel);
		LinkLocalButton mainLabel = new LinkLocalButton(new AbstractAction(INTRO_MAIN_TEXT) {
			private static final long serialVersionUID = -2231577705421290831L;

			@Override
			public void actionPerformed(ActionEvent e) {
				UsageStatistics.logTurboPrepAction(UsageStatistics.TP_HELP_OPEN, INTRO_HELP);
				SimpleHelpDialog helpDialog = new SimpleHelpDialog(PluginInitModelSimulator.getMainApplicationFrame(),
						INTRO_HELP);
				// The size is set before setLocationRelativeTo so the dialog is centred using its
				// final 1200 by 800 size.
				helpDialog.setSize(1200, 800);
				helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
				helpDialog.setVisible(true);
			}
		});
		mainLabel.setHighlighter(null);
		headerMainPanel.add(mainLabel);
		messagePanel.add(headerMainPanel);

		westPanel.add(messagePanel, westC);

		// Only the glue gets vertical weight, so it takes all spare height and the message stays
		// just under the 80-pixel strut.
		westC.weighty = 1.0;
		westPanel.add(Box.createVerticalGlue(), westC);

		add(westPanel, BorderLayout.WEST);
	}
}
