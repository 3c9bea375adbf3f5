/*
 * Draws one entry of the key matching list: a fixed-width match percentage, the key name and, from
 * the second entry on, an ID-ness bar painted under the name. The element's enabled flag decides
 * more than text. A disabled element never gets the selection background, its labels are greyed
 * through setEnabled, and its tooltip adds a type-compatibility warning.
 * getListCellRendererComponent fills the fields that paintComponent reads afterwards, and one
 * panel serves every row.
 */
package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.FormatTools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * This renderer is responsible for rending an entry in the key matching list.
 * This is the list containing all possible pairs between keys of the two tables.
 */

public class JoinKeyMatchRenderer extends JPanel implements ListCellRenderer<JoinKeyMatchElement> {

	private static final long serialVersionUID = 7644684381209721593L;

	private JLabel matchLabel;
	private JLabel textLabel;
	private boolean showIDBar = false;

	private double idNess;
	
	JoinKeyMatchRenderer() {
		// Pinning all three sizes to 36 pixels wide keeps the percentage column aligned across
		// rows.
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

	private void setIdNess(double idNess) {
		this.idNess = idNess;
	}

	private void setShowIDBar(boolean showIDBar) {
		this.showIDBar = showIDBar;
	}
	
	// fixed preferred width of 150
	public Dimension getPreferredSize() {
		return new Dimension(150, super.getPreferredSize().height + 12);
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		if (showIDBar) {
			// With the 36-pixel match label visible, the track is 50 pixels shorter than the panel
			// instead of 14. At width 150 that gives 100 pixels, so ID-ness 0.25 fills 25 of them.
			int w = getWidth() - (matchLabel.isVisible() ? 50 : 14);
			int h = getHeight();
			g2.setPaint(ChartTools.NEUTRAL_LIGHTEST_COLOR);
			g2.fillRect(textLabel.getX(), h - 6, w, 2);
			if (!Double.isNaN(idNess)) {
				g2.setPaint(ChartTools.NORMAL_COLOR);
				g2.fillRect(textLabel.getX(), h - 6, (int) Math.round(idNess * w), 2);	
			}
		}
	}

    @Override
    public Component getListCellRendererComponent(JList<? extends JoinKeyMatchElement> list, JoinKeyMatchElement value, int index, boolean isSelected, boolean cellHasFocus) {
        // Index 0 hides both the match and the bar and centers the name; later rows show both.
        if (index > 0) {
        	matchLabel.setVisible(true);
        	setShowIDBar(true);
        	textLabel.setAlignmentY(TOP_ALIGNMENT);
        } else {
        	matchLabel.setVisible(false);
        	setShowIDBar(false);
        	textLabel.setAlignmentY(CENTER_ALIGNMENT);
        }

        if (value != null) {
        	setIdNess(value.getIdNess());
        }
        setComponentOrientation(list.getComponentOrientation());

		if (isSelected) {
			if (value != null && value.isEnabled()) {
				setBackground(list.getSelectionBackground());
			} else {
				// disabled join entries should also be not highlighted selected
				setBackground(list.getBackground());
			}
		} else {
			setBackground(list.getBackground());
		}

        // Declared outside the null check so the tooltip below can reuse the same bold colored
        // percentage; it carries no html wrapper of its own, because the label and the tooltip
        // each add one.
        String matchText = null;
		matchLabel.setText(null);
		if (value != null) {
			double match = value.getMatch();
        	// Same color rule as the data match list: above 0.8 the positive color, otherwise the
        	// foreground, and "?" for NaN.
        	matchText = "<b><span color=\"" + ((!Double.isNaN(match) && match > 0.8) ? ChartTools.toHex(ChartTools.POSITIVE_COLOR) : ChartTools.toHex(getForeground())) + "\">" + (Double.isNaN(match) ? "?" : FormatTools.formatPercent(match))+ "</span></b>";
        	matchLabel.setText("<html>" + matchText + "</html>");
        }

		if (value != null) {
			StringBuilder toolTipText = new StringBuilder();
			toolTipText.append("<html><b>");
			toolTipText.append(value.getKey());
			toolTipText.append("</b><br /><b>Match: </b>");
			toolTipText.append(matchText);
			toolTipText.append("<br />");
			toolTipText.append("ID-ness: ").append(FormatTools.formatPercent(value.getIdNess()));
			// Disabled elements get an extra warning line in the warning color.
			if (!value.isEnabled()) {
				toolTipText.append("<br /><span color=\"");
				toolTipText.append(ChartTools.toHex(ChartTools.WARNING_COLOR));
				toolTipText.append("\"><b>The type of this column is not compatible to the type of the first key.</b></span>");				
			}
			toolTipText.append("</html>");

			textLabel.setText(value.getKey());
			textLabel.setToolTipText(toolTipText.toString());
			matchLabel.setToolTipText(toolTipText.toString());
			setToolTipText(toolTipText.toString());
			// A label is enabled only when both this panel and the element are enabled.
			matchLabel.setEnabled(isEnabled() && value.isEnabled());
			textLabel.setEnabled(isEnabled() && value.isEnabled());
		}
		matchLabel.setFont(list.getFont());
		textLabel.setFont(list.getFont());

		return this;
	}


}
