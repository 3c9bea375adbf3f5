/*
 * Builds the pivot viewer's left column: a title heading, a fixed 86-pixel gap, then the column
 * name panel, which takes all remaining height. updateDataPath and setAllEnabled only forward to
 * that panel, which the constructor creates first.
 */
package com.solrevex.extension.modelsimulator.preparation.pivot;

import com.solrevex.extension.modelsimulator.preparation.DataPath;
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
 * Left control panel of the Pivot Viewer. Contains the column name panel.
 *
 * @see ColumnNamePanel
 *
 */
class PivotControlPanel extends JPanel {

	private static final long serialVersionUID = -8600999055513499911L;

	private static final String PIVOT_TITLE = "Pivot";

	private ColumnNamePanel columnNamePanel;

	/**
	 * The transfer handler is passed straight to the column name panel, which needs it for
	 * dragging column names.
	 */
	PivotControlPanel(ColumnNameTransferHandler transferHandler) {
		initGUI(transferHandler);
	}

	private void initGUI(ColumnNameTransferHandler transferHandler) {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// The title uses a neutral chart colour over the panel's current background.
		TitleComponent titleLabel = new TitleComponent(ChartTools.NEUTRAL3_COLOR, getBackground());
		titleLabel.setTitle(PIVOT_TITLE);
		add(titleLabel, c);

		add(Box.createVerticalStrut(86), c);

		columnNamePanel = new ColumnNamePanel(transferHandler);
		// Only the last component gets vertical weight, so the title and gap keep their preferred
		// heights and the column name panel absorbs any extra space.
		c.weighty = 1.0;
		add(columnNamePanel, c);
	}

	void updateDataPath(DataPath selectedDataPath) {
		columnNamePanel.updateDataPath(selectedDataPath);
	}

	void setAllEnabled(boolean enabled) {
		columnNamePanel.setAllEnabled(enabled);
	}
}
