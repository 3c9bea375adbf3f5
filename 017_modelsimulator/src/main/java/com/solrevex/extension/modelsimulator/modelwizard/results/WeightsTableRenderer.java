/*
 * Renders cells of a table whose model holds a String name in column 0 and a Double weight in
 * column 1. Column 0 shows a bold label, and any other column shows a bar whose length grows with
 * the weight. Both components are created once and reused for every cell, so each call overwrites
 * their text, weight and background. In an ExtendedJTable, highlighted rows get a slightly
 * darkened white background and all other rows get white.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.ColoredTableCellRenderer;
import com.solrevex.gui.tools.ExtendedJTable;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Renders the cells of a table that presents the weights of the different attributes.
 * 
 */
public class WeightsTableRenderer extends ColoredTableCellRenderer {

	/**
	 * Paints a fixed 40-pixel leading block plus a bar proportional to the weight, separated by a
	 * white line, with the weight written on top.
	 */
	private class WeightBarLabel extends JPanel {

		private static final long serialVersionUID = -5328002645627121090L;

		private static final int LEADING_WIDTH = 40;

		private double weight;

		void setWeight(final double weight) {
			this.weight = weight;
		}

		@Override
		public void paintComponent(final Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHints(ChartTools.RENDERING_HINTS);

			g2.setColor(this.getBackground());
			g2.fillRect(0, 0, this.getWidth(), this.getHeight());

			g.setColor(ChartTools.NORMAL_COLOR);
			int totalWidth = this.getWidth() - 2 * BORDER;
			int barWidth = totalWidth - LEADING_WIDTH;
			// The weight is treated as a fraction of 1. Example: a panel 248 pixels wide gives
			// totalWidth 240 and barWidth 200, so a weight of 0.5 adds 100 pixels after the
			// leading block.
			int currentWidth = (int) Math.round(weight / 1.0d * barWidth);

			g2.fillRect(BORDER, BORDER, LEADING_WIDTH + currentWidth, this.getHeight() - 2 * BORDER);

			g.setColor(Color.WHITE);
			g2.drawLine(LEADING_WIDTH + BORDER, BORDER, LEADING_WIDTH + BORDER, this.getHeight() - BORDER);

			g2.setFont(nameLabel.getFont());
			// The text uses the name label's bold font at a fixed baseline 20 pixels from the top.
			g2.drawString(Tools.formatIntegerIfPossible(weight, 3), BORDER + 5, 20);
		}

	}

	private static final int BORDER = 4;

	private JLabel nameLabel;
	private WeightBarLabel weightBarLabel;

	WeightsTableRenderer() {
		super();

		initGUI();
	}

	private void initGUI() {
		nameLabel = new JLabel();
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		nameLabel.setBorder(BorderFactory.createEmptyBorder(0, BORDER, 0, 0));
		weightBarLabel = new WeightBarLabel();
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int r, final int c) {
		// The view row is converted to a model row, so sorted or filtered tables read the right
		// data. Both values come from the model rather than the value argument, and the casts
		// require a String in column 0 and a Double in column 1.
		int row = table.convertRowIndexToModel(r);
		String name = (String) table.getModel().getValueAt(row, 0);
		double weight = (Double) table.getModel().getValueAt(row, 1);

		JComponent component = null;

		// column 0 == name
		if (c == 0) {
			nameLabel.setText(name);
			nameLabel.setToolTipText(name);
			component = nameLabel;
		} else {
			weightBarLabel.setWeight(weight);
			component = weightBarLabel;
		}

		// manually highlight highlighted rows
		if (table instanceof ExtendedJTable) {
			ExtendedJTable extendedJTable = (ExtendedJTable) table;
			if (component != null) {
				// The highlight check uses the view index r, not the converted model row.
				if (extendedJTable.isRowHighlighted(r)) {
					extendedJTable.setLastHighlightedRow(r);
					component.setBackground(SwingTools.darkenColor(Color.WHITE, 0.95f));
					component.setOpaque(true);
				} else {
					component.setBackground(Color.WHITE);
					component.setOpaque(true);
				}
			}
		}

		return component;
	}

}
