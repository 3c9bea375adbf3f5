/*
 * Turns selected categorical columns into numerical ones with a nominal-to-numeric operator. It
 * applies only when at least one column is selected and every selected column is nominal. It has
 * no parameters, so the instance getOperator just delegates to the static one. The static
 * getOperator creates the operator, applies the column selection, writes an annotation note, and
 * computes where new columns go from the selection and the current example set. It wraps the
 * result with an empty usage list.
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
import com.solrevex.operator.preprocessing.filter.NominalToNumeric;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

public class DummyEncodingTransformation extends Transformation {

	private static final long serialVersionUID = -1553102416128715605L;

	DummyEncodingTransformation() {
		super("Dummy Encoding", "Turns categorical columns into numerical ones by creating new columns for each possible value of the original ones.");
	}

	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		// An empty selection fails first; both failure cases share the single explanation message
		// below.
		if (selectedColumns.size() == 0)
			return false;
		for (SelectedColumn selectedColumn : selectedColumns) {
			if (!Ontology.ATTRIBUTE_VALUE_TYPE.isA(selectedColumn.getValueType(), Ontology.NOMINAL))
				return false;
		}
		return true;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		return "Select at least one categorical column.";
	}

	/**
	 * Nothing is added, so the parameter panel is left unchanged.
	 */
	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {

	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) throws OperatorCreationException {
		return getOperator(getName(), selectedColumns, currentExampleSet);
	}

	/**
	 * Static and independent of any UI state, so it can run without parameter components having
	 * been built.
	 */
	public static SimpleDataPathOperator getOperator(String name, List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet) throws OperatorCreationException {
		Operator dummyEncoding = OperatorService.createOperator(NominalToNumeric.class);

		String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(dummyEncoding, selectedColumns);
		String annotationNote = "Apply dummy encoding to the columns " + noteString;

		// The position is derived from where the selected columns sit in the current example set
		// and is passed on with the true flag. Unlike discretization, no usage entries are
		// recorded.
		int positionForNewColumns = SimpleDataPathOperator.getPositionForNewColumns(selectedColumns, currentExampleSet);
		return new SimpleDataPathOperator(name, dummyEncoding, annotationNote, true, positionForNewColumns, SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns), new LinkedList<>());
	}
}
