package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.dataviewer.SelectionDataTable;
import com.solrevex.extension.modelsimulator.ui.DataInfoLine;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This {@link JPanel} is a helper class used in the {@link DefineTaskStep} and contains a
 * {@link SelectionDataTable} to choose the label
 *
 */
public class InteractiveDataViewer extends JPanel {

	/** default serial */
	private static final long serialVersionUID = 7611476543410797825L;

	/** renders information about the selected data */
	private DataInfoLine dataInfoLine;

	/** the data table for selection of a label */
	private SelectionDataTable dataTable;

	/**
	 * Instantiate in the DefineTaskStep
	 *
	 */
	InteractiveDataViewer() {
		initGUI();
	}

	/**
	 * This method initializes the GUI
	 *
	 */
	private void initGUI() {
		// main component
		setLayout(new BorderLayout());
		setOpaque(true);
		setBackground(Color.WHITE);

		// the data table
		dataTable = new SelectionDataTable(Color.WHITE);
		// A fixed row height keeps every row the same size in the selection table.
		dataTable.setRowHeight(32);

		JScrollPane tableScrollPane = new ExtendedJScrollPane(dataTable);
		tableScrollPane.setBackground(Color.WHITE);
		tableScrollPane.getViewport().setBackground(Color.WHITE);
		tableScrollPane.setOpaque(true);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 12, 0, 12));
		add(tableScrollPane, BorderLayout.CENTER);

		// the info line
		dataInfoLine = new DataInfoLine();
		add(dataInfoLine, BorderLayout.SOUTH);

	}

	/**
	 * Add a column selection listener to the data table
	 *
	 */
	void setDefineTargetStep(DefineTaskStep defineTaskStep) {
		// Only the first selected column is used as the label. An empty selection is ignored.
		dataTable.addColumnSelectionListener(selectedColumns -> {
				if (selectedColumns.size() > 0) {
					defineTaskStep.handleLabelSelection(selectedColumns.get(0).getAttributeName());
				}
			});
	}

	/**
	 * Updates the label selection in the current dataTable
	 *
	 */
	void updateLabel(String labelName) {
		// With no data, a null name or an unknown column, the selection is just cleared.
		ExampleSet exampleSet = dataTable.getExampleSet();
		if (exampleSet == null) {
			dataTable.clearSelection();
		} else {
			Attribute attribute = exampleSet.getAttributes().get(labelName);
			if (attribute == null) {
				dataTable.clearSelection();
			} else {
				// Cleared first so that exactly one column, the label, is shown as selected.
				dataTable.clearSelection();
				dataTable.addToSelection(attribute);
			}
		}

		// Repaints so that the selection change shows at once.
		dataTable.repaint();
	}

	/**
	 * Will set the example set of the data Table.
	 *
	 * @param exampleSet
	 *            the exampleSet to be rendered
	 */
	public void setExampleSet(ExampleSet exampleSet) {

		// update the data info line
		dataInfoLine.updateDataInfo(exampleSet);

		// give the example set to the data table
		dataTable.setExampleSet(exampleSet, null);

	}

}
