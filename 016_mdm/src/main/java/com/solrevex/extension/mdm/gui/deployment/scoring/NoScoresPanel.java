/*
 * Builds a white intro screen for a deployment that has no scores: an arrow icon beside two
 * stacked link-style labels along the top edge. Clicking the header clicks the button passed to
 * the constructor, so it runs whatever that button does. Clicking the main text opens a help
 * dialog loaded from a bundled HTML resource over the main application frame. The panel keeps no
 * fields beyond its constants; everything is wired once in initGUI.
 */
package com.solrevex.extension.mdm.gui.deployment.scoring;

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
 * Displays an introduction for a deployment that has no scores yet.
 */
class NoScoresPanel extends JPanel {

	private static final long serialVersionUID = 1785170718264321825L;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
	private static final String INTRO_ARROWS = "intro_arrows_up.png";
	private static final String INTRO_HEADER_TEXT = "<html><span style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR) + "; font-size: 28px\">Apply your model on new data and </span><span>"
			+ "<a href=\"#\" style=\"color: " + ChartTools.toHex(WebButton.HIGHLIGHTED_BACKGROUND_COLOR) + "; text-decoration: none; font-size: 28px; font-weight: bold\">create scores!</a></span></html>";
	/**
	 * Both anchors point to "#"; clicks are handled by the actions wrapped around the labels, not
	 * by the link targets.
	 */
	private static final String INTRO_MAIN_TEXT = "<html><p style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR) + "; font-size: 13px; font-weight: normal\">You do not have created any predictions yet.  "
			+ "Here you can calculate those scores using your currently active model.</p><p style=\"color: " + ChartTools.toHex(ChartTools.NEUTRAL2_COLOR) + "; font-size: 13px; font-weight: normal\">Want to learn "
			+ "more? Watch a quick <a href=\"#\" style=\"color: " + ChartTools.toHex(ChartTools.TABLE_ALTERNATIVE1_COLOR) + "; text-decoration: underline; font-weight: bold\">getting started video</a>.</p></html>";
	private static final String HELP_RESOURCE_PREFIX = "com/solrevex/extension/mdm/resources/help/";
	private static final String INTRO_HELP = "scoring_video.html";

	
	/**
	 * The header's action calls doClick on this button when clicked, so the button must be
	 * non-null by then.
	 */
	NoScoresPanel(WebButton addDeploymentButton) {
		initGUI(addDeploymentButton);
	}

	private void initGUI(WebButton scoreDataButton) {
		// The icon is resolved through the class loader from the resource prefix plus the file
		// name.
		URL arrowsURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, INTRO_ARROWS);
		ImageIcon arrowsIcon = new ImageIcon(arrowsURL);
		
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		
		// north: intro
		JPanel northPanel = new JPanel(new GridBagLayout());
		northPanel.setBackground(Color.WHITE);
		GridBagConstraints northC = new GridBagConstraints();
		northC.fill = GridBagConstraints.BOTH;
		northC.weightx = 1.0;
		northC.weighty = 0.0;
		northC.anchor = GridBagConstraints.NORTHWEST;
		northC.insets = new Insets(0, 0, 0, 0);
		// REMAINDER puts each added component on its own row, stacked top to bottom.
		northC.gridwidth = GridBagConstraints.REMAINDER;
		// The 40-pixel strut sets a fixed gap above the message.
		northPanel.add(Box.createVerticalStrut(40), northC);
		// Only the glue gets vertical weight; it is reset to zero before the message row is added.
		northC.weighty = 1.0;
		northPanel.add(Box.createVerticalGlue(), northC);
		JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		messagePanel.setBackground(Color.WHITE);
		JLabel iconLabel = new JLabel(arrowsIcon);
		// Empty border with 30 left, 25 bottom and 12 right pixels, which shifts the arrows upward
		// relative to the text beside them.
		iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 30, 25, 12));
		messagePanel.add(iconLabel);
		JPanel headerMainPanel = new JPanel();
		headerMainPanel.setBackground(Color.WHITE);
		headerMainPanel.setLayout(new BoxLayout(headerMainPanel, BoxLayout.Y_AXIS));
		LinkLocalButton headerLabel = new LinkLocalButton(new AbstractAction(INTRO_HEADER_TEXT) {
			
			private static final long serialVersionUID = -7867454990653972039L;
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// doClick fires the button's own listeners, so the header and the button run the
				// same action.
				scoreDataButton.doClick();
			}

		});
		// A null highlighter means no selection highlight is painted when the label text is
		// clicked or dragged.
		headerLabel.setHighlighter(null);
		headerMainPanel.add(headerLabel);
		LinkLocalButton mainLabel = new LinkLocalButton(new AbstractAction(INTRO_MAIN_TEXT) {

			private static final long serialVersionUID = -2231577705421290831L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is owned by the main application frame and loads its content from the
				// help resource folder.
				SimpleHelpDialog helpDialog = new SimpleHelpDialog(PluginInitModelSimulator.getMainApplicationFrame(), getClass().getClassLoader(),
						HELP_RESOURCE_PREFIX, INTRO_HELP);
				helpDialog.setSize(1200, 800);
				helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
				helpDialog.setVisible(true);
			}
		});
		mainLabel.setHighlighter(null);
		headerMainPanel.add(mainLabel);
		messagePanel.add(headerMainPanel);
		// Keeps the message row from taking extra vertical space away from the glue above it.
		northC.weighty = 0.0;
		northPanel.add(messagePanel, northC);
		add(northPanel, BorderLayout.NORTH);
	}

}
