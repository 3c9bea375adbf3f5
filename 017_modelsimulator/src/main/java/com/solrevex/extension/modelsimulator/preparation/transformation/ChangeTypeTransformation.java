/*
 * Implements the "Change Type" transformation for a set of selected columns that all share one
 * value type. The type must be nominal, numerical or date-time. addParameterComponents adds the
 * matching sub-panel and keeps a reference to it. getOperator later hands operator creation to
 * that same sub-panel. Both methods test the first column's type with the same ordered isA checks,
 * so they pick the same panel, but getOperator relies on addParameterComponents having run first.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.tools.Ontology;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.JPanel;

/**
 * A transformation that allows to change the types of selected attributes. Only possible for
 * columns that are of the same type.
 *
 *
 */
class ChangeTypeTransformation extends Transformation {

	private static final long serialVersionUID = 5364579751402735261L;

	/**
	 * Set only by addParameterComponents for nominal selections. Until then it is null.
	 */
	private ChangeTypeNominal changeTypeNominal;

	private ChangeTypeNumerical changeTypeNumerical;

	private ChangeTypeDate changeTypeDate;

	ChangeTypeTransformation() {
		super("Change Type", "Transforms the type of the column to a new one.");
	}

	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		// An empty selection is never applicable.
		if(selectedColumns.size() == 0) {
			return false;
		}
		
		// Every column is compared with the first column's exact type. For example, nominal,
		// nominal, numerical returns false at the third column.
		int firstType = selectedColumns.get(0).getValueType();
		for (SelectedColumn column : selectedColumns) {
			if (column.getValueType() != firstType) {
				return false;
			}
			// Any type that is none of nominal, numerical or date-time is rejected, even when all
			// columns share it.
			if (!(Ontology.ATTRIBUTE_VALUE_TYPE.isA(column.getValueType(), Ontology.NOMINAL)
					|| Ontology.ATTRIBUTE_VALUE_TYPE.isA(column.getValueType(), Ontology.NUMERICAL)
					|| Ontology.ATTRIBUTE_VALUE_TYPE.isA(column.getValueType(), Ontology.DATE_TIME))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		// An empty selection gets its own message. Every other case gets the same-type message.
		if(selectedColumns.size() == 0) {
			return "Select at least one categorical column.";
		}
		return "All selected columns must have the same type.";
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// Nothing is added for an empty selection, so no sub-panel field is set.
		if(selectedColumns.size() == 0) {
			return;
		}
		int valueType = selectedColumns.get(0).getValueType();
		// Nominal is tested first, then numerical, then date-time. getOperator must keep this
		// order to reach the panel created here.
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL)) {
			// create option panel for nominal columns
			changeTypeNominal = new ChangeTypeNominal(this);
			parameterPanel.add(changeTypeNominal, parameterC);
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
			// create option panel for numerical columns
			changeTypeNumerical = new ChangeTypeNumerical();
			parameterPanel.add(changeTypeNumerical, parameterC);
		} else if(Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
			// create option panel for date columns
			changeTypeDate = new ChangeTypeDate(this);
			parameterPanel.add(changeTypeDate, parameterC);
		}
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) throws OperatorCreationException {
		// Assumes a non-empty selection and that addParameterComponents has already created the
		// sub-panel for this type.
		int valueType = selectedColumns.get(0).getValueType();
		if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NOMINAL)) {
			return changeTypeNominal.createTransformationOperator(selectedColumns);
		} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.NUMERICAL)) {
			return changeTypeNumerical.createTransformationOperator(selectedColumns);
		} else if(Ontology.ATTRIBUTE_VALUE_TYPE.isA(valueType, Ontology.DATE_TIME)) {
			return changeTypeDate.createTransformationOperator(selectedColumns);
		} else {
			return null;
		}
	}

}
