/*
 * Renders each DeploymentLocation in a JList as a reused panel with a bold name label above a grey
 * label showing the absolute location path. The same panel instance is returned for every cell, so
 * each call resets texts, tooltips, enabled state and background for the current value. A null
 * value, or an empty model, is drawn as an "Add location..." entry.
 */
package com.solrevex.extension.mdm.gui.overview;

import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Renderer to show the locations available.
 */
public class DeploymentLocationsRenderer extends JPanel implements ListCellRenderer<DeploymentLocation> {

	private static final long serialVersionUID = 5730718183462839760L;

	private JLabel nameLabel = new JLabel();
	private JLabel locationLabel = new JLabel();

	/**
	 * The labels take their enabled state from this component; the manage dialog passes the list
	 * itself.
	 */
	private Component parent;

	/**
	 * Creates a new renderer.
	 */
	public DeploymentLocationsRenderer(Component parent) {
		super();
		this.parent = parent;

		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.weightx = 1;
		// REMAINDER ends the row after each label, so the two labels stack vertically while
		// sharing one constraints object.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		add(nameLabel, gridBagConstraints);
		add(locationLabel, gridBagConstraints);

		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		locationLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
		locationLabel.setForeground(ChartTools.NEUTRAL2_COLOR);

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	};

	@Override
	public Component getListCellRendererComponent(JList<? extends DeploymentLocation> list, DeploymentLocation value,
			int index, boolean isSelected, boolean cellHasFocus) {

		nameLabel.setEnabled(parent.isEnabled());
		locationLabel.setEnabled(parent.isEnabled());

		// With an empty model the prompt gets explanatory tooltips; with a non-empty model a null
		// value gets the same label text but empty tooltips.
		if (list.getModel().getSize() > 0) {
			if (value == null) {
				nameLabel.setText("Add location...");
				locationLabel.setText("");
				nameLabel.setToolTipText("");
				locationLabel.setToolTipText("");
				setToolTipText("");
			} else {
				nameLabel.setText(value.getName());
				// A missing location leaves the second line blank. The tooltips below use
				// getLocation()'s string form rather than the absolute location.
				if (value.getLocation() != null) {
					locationLabel.setText(value.getLocation().getAbsoluteLocation());
				} else {
					locationLabel.setText("");
				}
				nameLabel.setToolTipText("<html><b>" + value.getName() + "</b><br />" + value.getLocation() + "<br />"
						+ value.getDescription() + "</html>");
				locationLabel.setToolTipText("<html><b>" + value.getName() + "</b><br />" + value.getLocation()
						+ "<br />" + value.getDescription() + "</html>");
				setToolTipText("<html><b>" + value.getName() + "</b><br />" + value.getLocation() + "<br />"
						+ value.getDescription() + "</html>");
			}
		} else {
			nameLabel.setText("Add location...");
			locationLabel.setText("");
			nameLabel.setToolTipText(
					"<html><b>Add a deployment location...</b><br />Please add a new deployment location or connect to an existing one.</html>");
			locationLabel.setToolTipText(
					"<html><b>Add a deployment location...</b><br />Please add a new deployment location or connect to an existing one.</html>");
			setToolTipText(
					"<html><b>Add a deployment location...</b><br />Please add a new deployment location or connect to an existing one.</html>");
		}

		// now set the background
		if (isSelected) {
			setBackground(list.getSelectionBackground());
		} else {
			setBackground(list.getBackground());
		}

		return this;
	}

}
