package com.solrevex.extension.modelsimulator.ui.switches;

import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.InfoBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Container for all switch components that are added to this panel. Specially designed for model creators for machine
 * learning models. SwitchPanel contains some methods for common operations on switch components.
 *
 */
public class SwitchPanel extends JPanel {

	private static final long serialVersionUID = 6085331287065594189L;

	/** A default size for the bottom margin of switches. */
	public static final int DEFAULT_BOTTOM_MARGIN_FOR_SWITCHES = 10;

	private GridBagConstraints constraints = new GridBagConstraints();
	private List<SwitchComponent> allSwitches = new LinkedList<>();
	private InfoBox bottomInfoBox;
	/**
	 * A value of -1 or any other non-positive value means no fixed width, and the size methods
	 * then return the superclass sizes unchanged.
	 */
	private int width = -1;

	/**
	 * Creates a switch panel without a title.
	 */
	public SwitchPanel() {
		this(null);
	}

	/**
	 * Creates a switch panel with a title.
	 *
	 * @param name
	 *            title of the switch panel
	 */
	public SwitchPanel(String name) {
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
		setBackground(Color.WHITE);

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.WEST;

		if (name != null) {
			addTitle(name);
		}
	}

	/**
	 * Sets the initial width of this panel.
	 *
	 * @param width
	 *            the width
	 */
	public void setWidth(int width) {
		// This must be set before addVerticalFiller for the info box to be sized from it. It does
		// not revalidate the layout by itself.
		this.width = width;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension superSize = super.getPreferredSize();
		if (width > 0) {
			// This can only widen the panel and never narrows it; the height is untouched. For
			// example, a natural width of 300 with width 400 gives 400.
			return new Dimension(Math.max(superSize.width, width), superSize.height);
		}
		return superSize;
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension superSize = super.getMinimumSize();
		if (width > 0) {
			return new Dimension(Math.max(superSize.width, width), superSize.height);
		}
		return superSize;
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension superSize = super.getMaximumSize();
		if (width > 0) {
			return new Dimension(Math.max(superSize.width, width), superSize.height);
		}
		return superSize;
	}

	/**
	 * Adds a panel title.
	 *
	 * @param name
	 *            The title to be added to the panel.
	 */
	public void addTitle(final String name) {
		// create label containing the title
		final JLabel titleLabel = new JLabel(
				"<html><h1 color=\"" + ChartTools.NEUTRAL2_COLOR_HEX + "\" style=\"font-size:20px\">" + name
						+ "</h1></html>");
		titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		// add the label to the panel
		constraints.weightx = 0;
		// RELATIVE makes the label the second-to-last cell of its row. The glue added next, with
		// REMAINDER and weightx 1, ends the row and takes all spare width.
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		add(titleLabel, constraints);

		// stretch all available space
		// following components will be pushed right
		constraints.weightx = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add(Box.createHorizontalGlue(), constraints);
	}

	/**
	 * Adds a switch component to the panel.
	 *
	 * @param switchToAdd
	 *            the switch to add
	 */
	public void addSwitch(SwitchComponent switchToAdd) {
		// add the switch to the panel
		constraints.weightx = 0;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		// GridBagLayout copies the shared constraints on add, so changing them afterwards does not
		// affect components that are already added.
		add(switchToAdd, constraints);

		// stretch all available space
		// previous component will be pushed left
		// following components will be pushed right
		constraints.weightx = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add(Box.createHorizontalGlue(), constraints);

		// add a vertical gap for separation from the rest
		constraints.weightx = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// The strut fills a row of its own because gridwidth is REMAINDER, giving a 10px gap under
		// each switch.
		add(Box.createVerticalStrut(DEFAULT_BOTTOM_MARGIN_FOR_SWITCHES), constraints);

		// add the SwitchComponent to the list of all switches
		allSwitches.add(switchToAdd);
	}

	/**
	 * Adds enough space at the bottom of the panel so that components that have been added are aligned at the top of
	 * the panel.
	 */
	public void addVerticalFiller() {
		constraints.weightx = 1;
		// Only this glue has weighty 1, so it absorbs all extra height and keeps the switches at
		// the top. The weight is reset to 0 below so later rows do not stretch.
		constraints.weighty = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add(Box.createVerticalGlue(), constraints);

		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		bottomInfoBox = new InfoBox("");
		if (width > 0) {
			// The info box is 80px narrower than the panel width, for example 320 when the width
			// is 400.
			bottomInfoBox.setSize(new Dimension(width - 80, 50));
		}
		bottomInfoBox.setVisible(false);
		add(bottomInfoBox, constraints);

		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add(Box.createVerticalStrut(8), constraints);
	}

	/**
	 * Shows a text in the info bar at the bottom. Shows nothing if null as text is passed.
	 *
	 * @param text
	 *            the text to show, use null if nothing should be shown
	 */
	public void showInfoText(final String text) {
		// addVerticalFiller must be called first, otherwise bottomInfoBox is null here.
		if (text == null) {
			bottomInfoBox.setVisible(false);
		} else {
			bottomInfoBox.setVisible(true);
		}
		bottomInfoBox.setText(text);
	}

	/**
	 * Method checks all switches and returns true if at least one is active (i.e., selected), false
	 * otherwise.
	 *
	 * @return true if at least one switch is selected, false otherwise
	 */
	public boolean isOneModelSelected() {
		// An empty panel returns false.
		for (SwitchComponent modelSwitch : allSwitches) {
			if (modelSwitch.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates all switches in this panel.
	 *
	 * @param processModel
	 *            of the new training data
	 */
	public void updateSwitches(ModelWizardProcessModel processModel) {
		for (SwitchComponent modelSwitch : allSwitches) {
			// clear the error label
			modelSwitch.clearErrorLabel();
			modelSwitch.initializeSelectionState(processModel);
		}
	}

	/**
	 * Returns all switches (model creators).
	 *
	 * @return a list of all switches
	 */
	public List<SwitchComponent> getAllSwitches() {
		// This returns the internal list itself, not a copy.
		return allSwitches;
	}

}
