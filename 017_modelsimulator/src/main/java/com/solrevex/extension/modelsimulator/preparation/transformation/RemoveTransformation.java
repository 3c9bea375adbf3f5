/*
 * Removes the chosen columns as one data-preparation step. The step is offered only while at least
 * one column is selected and at least one is left unselected, and it asks for no extra inputs.
 * When applied, it builds an attribute filter with its selection inverted, so the chosen columns
 * are dropped and the rest are kept. The filter and a note naming the removed columns are wrapped
 * in a data path operator.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.AttributeSelectionHelper;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.attributes.AttributeFilter;
import com.solrevex.tools.OperatorService;

import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Removes the selected columns.
 *
 */
class RemoveTransformation extends Transformation {


	private static final long serialVersionUID = 1507087360430426285L;

	RemoveTransformation() {
		super("Remove", "Deletes all selected columns from the data set.");
	}


	/**
	 * Both bounds are checked against the total from allSize: with 0 of 5 columns selected nothing
	 * would be removed, and with 5 of 5 every column would go, so only selections of 1 to 4 pass.
	 */
	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		// at least one selected column, not all columns selected
		return (selectedColumns.size() > 0 && selectedColumns.size() < currentExampleSet.getAttributes().allSize());
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		return "Select at least one column.";
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// no additional parameters needed
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) throws OperatorCreationException {
		Operator removeOperator = OperatorService.createOperator(AttributeFilter.class);
		removeOperator.setParameter("invert_selection", "true");
		// The helper writes the column selection into the filter's parameters and returns the text
		// used in the note, so the note names exactly the columns the filter acts on.
		String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(removeOperator, selectedColumns);
		// The two lists that other transformations fill with attributes for statistics refresh and
		// with usage entries are left empty here.
		return new SimpleDataPathOperator(getName(), removeOperator, "Remove " + noteString, new LinkedList<>(), new LinkedList<>());
	}


}
