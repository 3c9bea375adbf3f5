/*
 * Lays out the Generate view's left control column with a GridBagLayout: the title, a fixed
 * 86-pixel gap and the column name panel, one per row. The column name panel is kept in a field so
 * callers can reach it and switch it on or off through setAllEnabled.
 */
package com.solrevex.extension.modelsimulator.preparation.generate;

import com.solrevex.extension.modelsimulator.preparation.TitleComponent;
import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNamePanel;
import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNameTransferHandler;
import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Left control panel of the Generate view: its title and the columns of the data, which can be
 * dragged into the expression.
 *
 * @see ColumnNamePanel
 */
class GenerateControlPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String GENERATE_TITLE = "Generate";

	private final ColumnNamePanel columnNamePanel;

	GenerateControlPanel(ColumnNameTransferHandler transferHandler) {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);
		// REMAINDER ends the row after each component, so all three stack in one column.
		c.gridwidth = GridBagConstraints.REMAINDER;
		TitleComponent titleLabel = new TitleComponent(ChartTools.NEUTRAL3_COLOR, getBackground());
		titleLabel.setTitle(GENERATE_TITLE);
		add(titleLabel, c);

		// The same constraints object is reused; GridBagLayout copies it on each add, so the later
		// weighty change does not reach the title or this gap.
		add(Box.createVerticalStrut(86), c);

		columnNamePanel = new ColumnNamePanel(transferHandler);
		// Only the column name panel has vertical weight, so it takes all extra height while the
		// title and the gap keep their preferred sizes.
		c.weighty = 1.0;
		add(columnNamePanel, c);
	}

	ColumnNamePanel getColumnNamePanel() {
		return columnNamePanel;
	}

	void setAllEnabled(boolean enabled) {
		columnNamePanel.setAllEnabled(enabled);
	}
}
