/*
 * Offers a sort step for exactly one selected column. The base panel asks checkIfApplicable first,
 * rebuilds the parameters through addParameterComponents, and calls getOperator when Apply is
 * pressed. The direction combo box is the only state shared between those calls, so the operator
 * uses whatever direction is selected at apply time.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.SortedExampleSet;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.Sorting;
import com.solrevex.tools.OperatorService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Sort the data set according to this column in ascending or descending order.
 *
 */
class SortTransformation extends Transformation {

	private static final long serialVersionUID = 7200585549803925887L;

	/**
	 * toString gives the display text shown in the combo box, while name() gives the constant name
	 * recorded in the usage statistics.
	 */
	enum Direction {
		ASCENDING("Ascending"),
		DESCENDING("Descending");

		private String name;

		Direction(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	/**
	 * Keeps the default width but adds 4 pixels of height, so a preferred height of 22 becomes 26.
	 */
	private JComboBox<Direction> sortingDirection = new JComboBox<Direction>(Direction.values()) {

		private static final long serialVersionUID = 4852668075919147311L;

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
		}
	};

	SortTransformation() {
		super("Sort", "Sorts the data sets in ascending or descending order for this column.");
	}

	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		// Any other count, including an empty selection, is rejected because getOperator sorts on
		// the first selected column only.
		if (selectedColumns.size() != 1) {
			return false;
		}

		return true;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		return "Select a single column.";
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// Index 0 is ASCENDING, so every rebuild of the parameter panel resets the choice to
		// ascending.
		sortingDirection.setSelectedIndex(0);
		parameterPanel.add(sortingDirection, parameterC);
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) throws OperatorCreationException {
		Operator sortOperator = OperatorService.createOperator(Sorting.class);
		Direction direction = (Direction) sortingDirection.getSelectedItem();
		// A null return makes the apply action skip applying anything.
		if (direction == null) {
			return null;
		}

		String attributeName = selectedColumns.get(0).getAttributeName();
		sortOperator.setParameter("attribute_name", attributeName);
		// ASCENDING maps to the first entry of SORTING_DIRECTIONS and DESCENDING to the second;
		// the default branch leaves the direction parameter unset.
		switch (direction) {
			case ASCENDING:
				sortOperator.setParameter("sorting_direction", SortedExampleSet.SORTING_DIRECTIONS[0]);
				break;
			case DESCENDING:
				sortOperator.setParameter("sorting_direction", SortedExampleSet.SORTING_DIRECTIONS[1]);
				break;
			default:
				break;
		}

		List<UsageStatisticsEntry> usageStats = new LinkedList<>();
		usageStats.add(new UsageStatisticsEntry("direction", direction.name()));

		// For column "age" sorted descending, the note reads "Sort age (descending)".
		return new SimpleDataPathOperator(getName(), sortOperator,
				"Sort " + attributeName + " (" + direction.toString().toLowerCase() + ")", new LinkedList<>(),
				usageStats);
	}
}
