/*
 * Copies the first selected column under the name typed into the new-name field inherited from
 * RenameTransformation, using an AttributeCopy operator. The result is placed directly after the
 * copied column, and only the new column is listed for the statistics update.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.AttributeCopy;
import com.solrevex.tools.OperatorService;

import java.util.LinkedList;
import java.util.List;

/**
 * A transformation that allows to copy a column to a new one. The new column is inserted after the
 * old one.
 *
 *
 */
class CopyTransformation extends RenameTransformation {

	private static final long serialVersionUID = -2657773849713513705L;

	CopyTransformation() {
		super("Copy", "Creates a copy of the selected column using a new name.");
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) throws OperatorCreationException {
		Operator copyOperator = OperatorService.createOperator(AttributeCopy.class);
		// Only the first selected column is copied. Any further selected columns are ignored.
		String attributeName = selectedColumns.get(0).getAttributeName();
		String newName = newNameField.getText();
		copyOperator.setParameter("attribute_name", attributeName);
		copyOperator.setParameter("new_name", newName);
		// the new column needs to be inserted after the copied one
		int positionForNewColumns = SimpleDataPathOperator.getPositionForNewColumns(selectedColumns, currentExampleSet) + 1;
		// The usage statistics list is empty, and only the new column's name is passed for
		// statistics.
		return new SimpleDataPathOperator(getName(), copyOperator, "Copy " + attributeName + " to " + newName, true,
				positionForNewColumns, SimpleDataPathOperator.getSingleAttributeForStatistics(newName), new LinkedList<UsageStatisticsEntry>());
	}

}
