package com.solrevex.extension.mdm.gui.tools;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A messaging box for displaying errors.
 *
 */
public class ErrorBox extends JPanel {

	private static final long serialVersionUID = -6069877744750029983L;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/mdm/resources/icons/";

	private static ImageIcon frownIcon;

	static {
		// Loaded once per class and shared by all error boxes.
		URL imageURL = Tools.getResource(ErrorBox.class.getClassLoader(), RESOURCE_PREFIX, "frown.png");
		frownIcon = new ImageIcon(imageURL);
	}

	private JLabel errorTitleLabel;
	private JTextPane errorDescriptionLabel;
	private JButton tryAgainButton;

	/**
	 * Creates a new error box with the given background color.
	 * 
	 * @param bgColor the background color to use
	 */
	public ErrorBox(Color bgColor) {
		// call initGUI() without a "Try again" button
		this.initGUI(bgColor, null);
	}

	/**
	 * Creates a new error box with the given background color and an
	 * additional "Try again" button calling the provided listener.
	 * 
	 * @param bgColor the background color to use
	 * @param listener the ActionListener, which is called when the
	 * 		"Try again" button is hit
	 */
	public ErrorBox(Color bgColor, ActionListener listener) {
		// call initGUI() with a "Try again" button
		this.initGUI(bgColor, listener);
	}

	/**
	 * Creates the UI.
	 * 
	 * @param bgColor the background color
	 * @param listener an {@link ActionListener} to call when the "Try again"
	 * 		button was clicked - if null, no button will be created.
	 */
	private void initGUI(Color bgColor, ActionListener listener) {
		this.setBackground(bgColor);
		this.setLayout(new GridBagLayout());
		// One constraints object is reused for every row. REMAINDER puts each component on its own
		// row, and weighty decides which rows take extra height.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTH;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 1.0;
		// empty space
		add(Box.createVerticalGlue(), c);
		// add frowning icon
		c.weighty = 0.0;
		JPanel iconPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		iconPanel.setBackground(bgColor);
		iconPanel.add(new JLabel(frownIcon));
		add(iconPanel, c);
		// add empty space
		add(Box.createVerticalStrut(12), c);
		// add error title
		errorTitleLabel = new JLabel();
		errorTitleLabel.setFont(errorTitleLabel.getFont().deriveFont(Font.BOLD, 36));
		errorTitleLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		titlePanel.setBackground(bgColor);
		titlePanel.add(errorTitleLabel);
		add(titlePanel, c);
		// add error description
		errorDescriptionLabel = new JTextPane() {

			private static final long serialVersionUID = 421851696834435352L;

			@Override
			public Dimension getPreferredSize() {
				// Fixed 512 x 80 in all three size methods, so FlowLayout does not size the pane
				// to its text and long descriptions wrap within 512 px.
				return new Dimension(512, 80);
			}

			@Override
			public Dimension getMaximumSize() {
				return new Dimension(512, 80);
			}

			@Override
			public Dimension getMinimumSize() {
				return new Dimension(512, 80);
			}
			
		};
		errorDescriptionLabel.setEditable(false);
		errorDescriptionLabel.setBackground(bgColor);
		errorDescriptionLabel.setFont(errorDescriptionLabel.getFont().deriveFont(14f));
		errorDescriptionLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		errorDescriptionLabel.setBorder(null);
		JPanel descriptionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		descriptionPanel.setBackground(bgColor);
		descriptionPanel.add(errorDescriptionLabel);
		add(descriptionPanel, c);
		// add "Try again" button
		if (listener != null) {
			this.tryAgainButton = new JButton("Try Again");
			this.tryAgainButton.addActionListener(listener);
			JPanel buttonCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttonCenterPanel.setBackground(bgColor);
			buttonCenterPanel.add(this.tryAgainButton);
			add(buttonCenterPanel, c);
		}
		// empty space
		c.weighty = 1.0;
		add(Box.createVerticalGlue(), c);
	}

	/**
	 * Sets the two strings for the error message.
	 * 
	 * @param title the error title
	 * @param description the error description
	 */
	public void setError(String title, String description) {
		errorTitleLabel.setText(title);
		errorDescriptionLabel.setText(description);
		// Centering is applied after setText so it covers the newly inserted text.
		StyledDocument doc = errorDescriptionLabel.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
	}

	/**
	 * Enables or disables the display of the "Try Again" button.
	 * 
	 * @param visible true if the button should be visible, false otherwise
	 */
	public void showTryAgain(boolean visible) {
		// The button exists only when a listener was passed to the constructor. Otherwise this
		// call does nothing.
		if (this.tryAgainButton != null) {
			this.tryAgainButton.setVisible(visible);
		}
	}

}
