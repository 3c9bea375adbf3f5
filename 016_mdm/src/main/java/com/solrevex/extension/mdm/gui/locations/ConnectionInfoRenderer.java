/*
 * Draws each row of a ConnectionInfo list with one reused panel: the name in bold above the
 * repository location in a neutral colour. Each call refills the labels and tooltips from the
 * value, copies the parent's enabled state onto both labels and takes the background from the
 * list's selection colours. A null value stands for the add-location row.
 */
package com.solrevex.extension.mdm.gui.locations;

import com.solrevex.extension.mdm.ConnectionInfo;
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
 * Renders the connection info in the list view.
 */
public class ConnectionInfoRenderer extends JPanel implements ListCellRenderer<ConnectionInfo> {
	private static final long serialVersionUID = 5730718183462839760L;

	/**
	 * The same labels serve every cell, so each call must overwrite all their texts and tooltips,
	 * or the previous row's values would remain.
	 */
	private JLabel nameLabel = new JLabel();
	private JLabel locationLabel = new JLabel();
	/**
	 * The component whose enabled state the labels follow, which may differ from the list itself.
	 */
	private Component parent;

	public ConnectionInfoRenderer(Component parent) {
		this.parent = parent;
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.weightx = 1.0;
		// REMAINDER puts each label on its own row, so the name sits above the location.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		add(nameLabel, gridBagConstraints);
		add(locationLabel, gridBagConstraints);
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		locationLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
		locationLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends ConnectionInfo> list, ConnectionInfo value, int index, boolean isSelected, boolean cellHasFocus) {
		nameLabel.setEnabled(this.parent.isEnabled());
		locationLabel.setEnabled(this.parent.isEnabled());
		// A null value draws the add-location row and clears all tooltips.
		if (value == null) {
			nameLabel.setText("Add location...");
			locationLabel.setText("");
			nameLabel.setToolTipText("");
			locationLabel.setToolTipText("");
			setToolTipText("");
		} else {
			nameLabel.setText(value.getName());
			// Without a repository location the second line is left empty.
			if (value.getRepositoryLocation() != null) {
				locationLabel.setText(value.getRepositoryLocation().getAbsoluteLocation());
			} else {
				locationLabel.setText("");
			}
			// The tooltip puts the bold name over the location line, read back from the label just
			// set. For a value named "Prod" with no repository location, it shows "Prod" followed
			// by an empty line.
			nameLabel.setToolTipText("<html><b>" + value.getName() + "</b><br />" + locationLabel.getText() + "</html>");
			locationLabel.setToolTipText("<html><b>" + value.getName() + "</b><br />" + locationLabel.getText() + "</html>");
			setToolTipText("<html><b>" + value.getName() + "</b><br />" + locationLabel.getText() + "</html>");
		}
		// Only the background follows the selection; the label colours stay unchanged.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
		} else {
			setBackground(list.getBackground());
		}
		// Returns this same panel for every cell.
		return this;
	}
}
