/*
 * Draws one entry of the key ID list: the key name plus, from the second entry on, a thin bar near
 * the bottom whose filled length shows the key's ID-ness. getListCellRendererComponent stores the
 * ID-ness and the bar flag in fields. paintComponent reads them when the row is painted, so for
 * each row the render call has to come before the paint.
 */
package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.tools.Tools;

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
 * This renderer is responsible for rending an entry in the key ID list.
 * This is the list containing all possible keys and their ID-ness.
 */

public class JoinKeyIDRenderer extends JPanel implements ListCellRenderer<JoinKeyIDElement> {

	private static final long serialVersionUID = 7644684381209721593L;

	private JLabel textLabel;
	private boolean showIDBar = false;

	/**
	 * Multiplied by the track width when painting; a NaN value draws only the grey track with no
	 * filled part.
	 */
	private double idNess;

	JoinKeyIDRenderer() {
		textLabel = new JLabel();

		setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 3));

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);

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
			// The track starts at the label's x, spans the panel width minus 14 pixels and is 2
			// pixels tall, 6 above the bottom. At width 150 it is 136 pixels long, and ID-ness 0.5
			// fills Math.round(68.0) = 68 of them.
			int w = getWidth() - 14;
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
    public Component getListCellRendererComponent(JList<? extends JoinKeyIDElement> list, JoinKeyIDElement value, int index, boolean isSelected, boolean cellHasFocus) {
        // Row 0 gets no bar and a centered label; later rows show the bar.
        if (index > 0) {
        	setShowIDBar(true);
        	textLabel.setAlignmentY(TOP_ALIGNMENT);
        } else {
        	setShowIDBar(false);
        	textLabel.setAlignmentY(CENTER_ALIGNMENT);
        }

		// The value must be non-null here; its ID-ness is kept for the following paintComponent
		// call.
		setIdNess(value.getIdNess());

        setComponentOrientation(list.getComponentOrientation());

		if (isSelected) {
			setBackground(list.getSelectionBackground());
		} else {
			setBackground(list.getBackground());
		}

		StringBuilder toolTipText = new StringBuilder();
		toolTipText.append("<html><b>");
		toolTipText.append(value.getKey());
		toolTipText.append("</b><br />");
		toolTipText.append("ID-ness: ");
		// An ID-ness equal to -1.0 by Tools.isEqual shows as "?" in the tooltip; any other value
		// goes through formatPercent.
		if (Tools.isEqual(value.getIdNess(), -1.0)) {
			toolTipText.append("?");
		} else {
			toolTipText.append(FormatTools.formatPercent(value.getIdNess()));
		}
		toolTipText.append("</html>");

		
		textLabel.setText(value.getKey());
		textLabel.setToolTipText(toolTipText.toString());
		setToolTipText(toolTipText.toString());
		textLabel.setEnabled(isEnabled());

		textLabel.setFont(list.getFont());

		return this;
	}


}
