/*
 * Builds a preparation step that removes rows repeating the same combination of values in the
 * selected columns, using a RemoveDuplicates operator. checkIfApplicable and
 * getExplanationIfNotApplicable test the same two conditions: row count and selection size.
 * addParameterComponents creates the checkbox that getOperator later reads, so it has to be called
 * first. AttributeSelectionHelper turns the selected columns into the operator's attribute
 * selection, and the text it returns becomes the step's note.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.AttributeSelectionHelper;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.Transformation;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.RemoveDuplicates;
import com.solrevex.tools.OperatorService;

import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A transformation which removes duplicates.
 */
public class RemoveDuplicatesTransformation extends Transformation {

	private static final long serialVersionUID = -3048021078105555093L;

	private JCheckBox missingsAsDuplicates;

	/**
	 * Simple constructor. Takes no arguments.
	 */
	RemoveDuplicatesTransformation() {
		super("Remove Duplicates",
			"Makes sure that no two rows for a selected set of columns have the same combination of values.");
	}

	@Override
	public boolean checkIfApplicable(final List<SelectedColumn> selectedColumns,
									 final ExampleSet currentExampleSet,
									 final PreparationStatistics currentStatistics) {
		// At least two rows and at least one selected column are needed; a single row cannot
		// contain a duplicate.
		return currentExampleSet.size() > 1 && selectedColumns.size() > 0;
	}

	@Override
	public String getExplanationIfNotApplicable(final List<SelectedColumn> selectedColumns,
												final ExampleSet currentExampleSet,
												final PreparationStatistics currentStatistics) {
		// The row count is checked first, so with one row and no selection only the row message is
		// shown.
		if (currentExampleSet.size() < 2) {
			return "Data needs more than one row.";
		}
		return "Select at least one column.";
	}

	@Override
	public void addParameterComponents(final List<SelectedColumn> selectedColumns,
									   final ExampleSet currentExampleSet, final PreparationStatistics statistics,
									   final JPanel parameterPanel,
									   final GridBagConstraints parameterC) {
		// Created unchecked on every call, so the option resets each time the panel is rebuilt.
		missingsAsDuplicates = new JCheckBox("Treat missing values as duplicates?", false);
		parameterPanel.add(missingsAsDuplicates, parameterC);
	}

	@Override
	public SimpleDataPathOperator getOperator(final List<SelectedColumn> selectedColumns,
											  final ExampleSet currentExampleSet, final PreparationStatistics currentStatistics)
		throws OperatorCreationException {
		Operator duplicatesOperator = OperatorService.createOperator(RemoveDuplicates.class);

		duplicatesOperator.setParameter("treat_missing_values_as_duplicates",
				Boolean.toString(missingsAsDuplicates.isSelected()));
		String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(duplicatesOperator, selectedColumns);
		// Removing rows can change the values in every column, so all attributes are passed for
		// the statistics update rather than the empty list used by the column-removing steps.
		return new SimpleDataPathOperator(getName(), duplicatesOperator, "Remove duplicates in " + noteString,
			SimpleDataPathOperator.getAllAttributesForStatisticsUpdate(currentExampleSet), new LinkedList<>());
	}
}
