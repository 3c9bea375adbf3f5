/*
 * Shows the current example set of a DataPath in a column-selection table inside a scroll pane,
 * with an info line underneath. The constructor builds both components. setDataPath later fills
 * them and records the data name that getDataPathName returns.
 */
package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.dataviewer.ColumnSelectionDataTable;
import com.solrevex.extension.modelsimulator.preparation.transformation.AbstractTransformationControlPanel;
import com.solrevex.extension.modelsimulator.ui.DataInfoLine;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The Simulator main panel that displays the example set
 */
class StandardDataViewer extends JPanel {

	private static final long serialVersionUID = 6748180777321163790L;

	private ColumnSelectionDataTable dataViewerTable;

	private DataInfoLine dataInfoLine;

	private String dataPathName;

	StandardDataViewer(List<AbstractTransformationControlPanel> transformationControlPanels) {
		initGUI(transformationControlPanels);
	}

	private void initGUI(List<AbstractTransformationControlPanel> transformationControlPanels) {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		dataViewerTable = new ColumnSelectionDataTable(transformationControlPanels, Color.WHITE);
		dataViewerTable.setBackground(Color.WHITE);
		dataViewerTable.getTableHeader().setBackground(Color.WHITE);
		ExtendedJScrollPane dataViewerPane = new ExtendedJScrollPane(dataViewerTable);
		// This gives only a 15 pixel gap above the table, with no visible border line.
		dataViewerPane.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
		dataViewerPane.setBackground(Color.WHITE);
		dataViewerPane.getViewport().setBackground(Color.WHITE);
		add(dataViewerPane, BorderLayout.CENTER);

		dataInfoLine = new DataInfoLine();
		add(dataInfoLine, BorderLayout.SOUTH);
	}

	/**
	 * For null, only the name and the info line are cleared; the table keeps showing whatever
	 * example set it had before.
	 */
	void setDataPath(DataPath dataPath) {
		if (dataPath == null) {
			dataPathName = null;
			dataInfoLine.updateDataInfo(null);
		} else {
			dataPathName = dataPath.getDataName();
			dataViewerTable.setExampleSet(dataPath.getCurrentExampleSet(), dataPath.getStatistics());
			// Scrolling happens after the new example set is in place, so the top-left cell
			// rectangle belongs to the new data rather than the old one.
			scrollToBeginning();
			dataInfoLine.updateDataInfo(dataPath.getCurrentExampleSet());
		}
	}

	void scrollToBeginning() {
		// JTable.getCellRect does not throw for indices out of range, so this also works on an
		// empty table.
		Rectangle cellRect = dataViewerTable.getCellRect(0, 0, true);
		dataViewerTable.scrollRectToVisible(cellRect);
	}

	String getDataPathName() {
		return this.dataPathName;
	}

	ColumnSelectionDataTable getDataViewerTable() {
		return this.dataViewerTable;
	}

}
