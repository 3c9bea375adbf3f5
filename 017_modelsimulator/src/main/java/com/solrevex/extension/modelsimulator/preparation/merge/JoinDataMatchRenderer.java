/*
 * Draws one entry of the data match list as a panel with a fixed-width percentage label and the
 * data name beside it. Each call fills both labels from a JoinDataMatchElement and colors the
 * percentage by how high the match is. The entry at index 0 shows only its name. One panel serves
 * all rows, so each call resets text, background, tooltips and fonts.
 */
package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.FormatTools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * This renderer is responsible for rending an entry in the data match list.
 * Additionally to the data name, this renderer shows the match of the column in the join to the
 * left or right table.
 */

public class JoinDataMatchRenderer extends JPanel implements ListCellRenderer<JoinDataMatchElement> {
	private static final long serialVersionUID = 5657637159731394822L;

	private JLabel matchLabel;
	private JLabel textLabel;

	JoinDataMatchRenderer() {
		// Pinning preferred, minimum and maximum size to 36 pixels wide keeps the percentage
		// column equally wide on every row, whatever its text.
		matchLabel = new JLabel() {
			private static final long serialVersionUID = 29187714534594630L;
			// don't change size
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(36, super.getPreferredSize().height);
			}
			@Override
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
			@Override
			public Dimension getMaximumSize() {
				return getPreferredSize();
			}
		};

		textLabel = new JLabel();

		setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 3));

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.fill = GridBagConstraints.BOTH;

		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);

		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.RELATIVE;
		add(matchLabel, c);

		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(textLabel, c);
	}

	// fixed preferred width of 150
	public Dimension getPreferredSize() {
		// The height is the layout's own height plus 12 pixels of row padding.
		return new Dimension(150, super.getPreferredSize().height + 12);
	}
	
    @Override
    public Component getListCellRendererComponent(JList<? extends JoinDataMatchElement> list, JoinDataMatchElement value, int index, boolean isSelected, boolean cellHasFocus) {
        // Index 0 shows the name only; every later row also shows its match.
        if (index > 0) {
        	matchLabel.setVisible(true);
        } else {
        	matchLabel.setVisible(false);
        }

        setComponentOrientation(list.getComponentOrientation());

		if (isSelected) {
			setBackground(list.getSelectionBackground());
		} else {
			setBackground(list.getBackground());
		}

		// Cleared first, so a null value does not keep the previous row's percentage.
		matchLabel.setText(null);
		if (value != null) {
			double match = value.getMatch();
        	// Matches above 0.8 use the positive color, all others the panel's foreground; NaN
        	// prints "?" instead of a percentage. For example 0.85 gets the positive color, while
        	// exactly 0.8 does not.
        	String matchText = "<html><b><span color=\"" + ((!Double.isNaN(match) && match > 0.8) ? ChartTools.toHex(ChartTools.POSITIVE_COLOR) : ChartTools.toHex(getForeground())) + "\">" + (Double.isNaN(match) ? "?" : FormatTools.formatPercent(match))+ "</span></b></html>";
        	matchLabel.setText(matchText);
        }

		// entry name
		if (value != null) {
			textLabel.setText(value.getDataName());
			textLabel.setToolTipText(value.getDataName());
			matchLabel.setToolTipText(value.getDataName());
			setToolTipText(value.getDataName());
			// Both labels follow this panel's enabled state.
			matchLabel.setEnabled(isEnabled());
			textLabel.setEnabled(isEnabled());
		}

		matchLabel.setFont(list.getFont());
		textLabel.setFont(list.getFont());

		return this;
	}


}
