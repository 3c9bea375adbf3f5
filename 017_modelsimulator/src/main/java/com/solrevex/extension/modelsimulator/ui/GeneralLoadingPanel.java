/*
 * Shows a centered status label above a progress bar that can be either a spinning indeterminate
 * bar or a step-counting determinate bar. Both bars sit in one centered flow panel, and
 * setIndeterminate keeps exactly one of them visible, starting with the indeterminate one. For
 * counted work, call setDeterminate with the step total first. Then call setDeterminateStep as
 * steps finish, and setDeterminateFinished to fill the bar.
 */
package com.solrevex.extension.modelsimulator.ui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Panel for progress bars. Both indeterminate and determinate progress modes
 * are supported.
 * 
 */
public class GeneralLoadingPanel extends JPanel {

	private static final long serialVersionUID = 8798149502413882958L;

	private JLabel workingLabel;
	private JProgressBar indeterminateProgressBar;
	private JProgressBar determinateProgressBar;

	public GeneralLoadingPanel() {
		this(Color.WHITE);
	}

	public GeneralLoadingPanel(Color bgColor) {
		initGUI(bgColor);
	}

	private void initGUI(Color bgColor) {
		setLayout(new GridBagLayout());
		setBackground(bgColor);

		GridBagConstraints prepC = new GridBagConstraints();

		// spacing
		prepC.fill = GridBagConstraints.BOTH;
		prepC.weightx = 1;
		// Extra height is split between this top glue and the bottom glue at 0.45 to 0.55, so the
		// label and bar sit slightly above the vertical middle.
		prepC.weighty = 0.45;
		prepC.anchor = GridBagConstraints.FIRST_LINE_START;
		// REMAINDER gives every component added with these constraints its own row, stacking glue,
		// label, bars and glue from top to bottom.
		prepC.gridwidth = GridBagConstraints.REMAINDER;
		prepC.insets = new Insets(0, 0, 1, 0);

		add(Box.createVerticalGlue(), prepC);

		// working label
		prepC.weighty = 0;

		workingLabel = new JLabel("");
		workingLabel.setFont(workingLabel.getFont().deriveFont(Font.ITALIC));

		JPanel labelCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		labelCenterPanel.setBackground(bgColor);
		labelCenterPanel.add(workingLabel);

		add(labelCenterPanel, prepC);

		// indeterminate progress
		JPanel barCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		barCenterPanel.setBackground(bgColor);
		add(barCenterPanel, prepC);

		indeterminateProgressBar = new JProgressBar();
		indeterminateProgressBar.setIndeterminate(true);
		barCenterPanel.add(indeterminateProgressBar);

		// determinate progress
		determinateProgressBar = new JProgressBar();
		determinateProgressBar.setIndeterminate(false);
		determinateProgressBar.setVisible(false);
		barCenterPanel.add(determinateProgressBar);

		// spacing
		prepC.weighty = 0.55;

		add(Box.createVerticalGlue(), prepC);

	}

	/**
	 * Enables or disables indeterminate mode.
	 * 
	 * @param indeterminate
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (indeterminate) {
			indeterminateProgressBar.setVisible(true);
			determinateProgressBar.setVisible(false);
		} else {
			indeterminateProgressBar.setVisible(false);
			determinateProgressBar.setVisible(true);
		}
	}

	/**
	 * Sets determinate mode for the given number of steps.
	 * 
	 * @param maxSteps
	 */
	public void setDeterminate(int maxSteps) {
		setIndeterminate(false);
		// Resets the range to 0..maxSteps and the value to 0 so an earlier run does not carry
		// over. With maxSteps 10, a later setDeterminateStep(4) fills the bar to 40 percent.
		determinateProgressBar.setMaximum(maxSteps);
		determinateProgressBar.setMinimum(0);
		determinateProgressBar.setValue(0);
	}

	public void setDeterminateStep(int current) {
		determinateProgressBar.setValue(current);
	}

	public void setDeterminateFinished() {
		determinateProgressBar.setValue(determinateProgressBar.getMaximum());
	}

	public void setTitle(String title) {
		workingLabel.setText(title);
	}

}
