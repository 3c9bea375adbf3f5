/*
 * Offers a transformation that keeps a block of consecutive rows, chosen by 1-based first and last
 * row numbers. addParameterComponents must run before getOperator, because it creates the two
 * spinners that getOperator reads. The spinners are bounded by the current row count and kept in
 * order by change listeners. getOperator turns the chosen bounds into an ExampleRangeFilter
 * operator, with a readable description, all attributes marked for statistics update, and a usage
 * entry holding the range width.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.ExampleRangeFilter;
import com.solrevex.tools.OperatorService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FilterRangeTransformation extends Transformation {

	
	private static final long serialVersionUID = -1642938584603728307L;

	/**
	 * Both spinners are created anew on each addParameterComponents call and stay null until then.
	 */
	private JSpinner minSpinner;
	private JSpinner maxSpinner;

	FilterRangeTransformation() {
			super("Range", "Only keeps the specified range of rows in the data set.");		
	}

	/**
	 * Only non-empty data qualifies; the column selection plays no part.
	 */
	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		return currentExampleSet != null && currentExampleSet.size() > 0;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {		
		return "Data needs at least one row.";
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// With zero rows the spinner models below could not be built, since a value of 1 would lie
		// outside the range 1..0.
		if (currentExampleSet == null || currentExampleSet.size() == 0) {
			return;
		}
		int currentExampleSetSize = currentExampleSet.size();
		final JLabel minLabel = new JLabel("First Row: ");
		parameterC.gridwidth = GridBagConstraints.RELATIVE;
		parameterC.weightx = 0;
		parameterPanel.add(minLabel, parameterC);
		// The first row defaults to 1 and ranges over 1..size, e.g. 1..250 for 250 rows; the
		// anonymous subclass adds 9 pixels to the preferred height.
		minSpinner = new JSpinner(new SpinnerNumberModel(1, 1, currentExampleSetSize, 1)) {
			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 9);
			}
		};
		parameterC.gridwidth = GridBagConstraints.REMAINDER;
		parameterC.weightx = 1;
		parameterPanel.add(minSpinner, parameterC);
		final JLabel maxLabel = new JLabel("Last Row: ");
		parameterC.gridwidth = GridBagConstraints.RELATIVE;
		parameterC.weightx = 0;
		parameterPanel.add(maxLabel, parameterC);
		// The last row defaults to the final row, so untouched spinners select every row.
		maxSpinner = new JSpinner(new SpinnerNumberModel(currentExampleSetSize, 1, currentExampleSetSize, 1)) {
			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 9);
			}
		};
		parameterC.gridwidth = GridBagConstraints.REMAINDER;
		parameterC.weightx = 1;
		parameterPanel.add(maxSpinner, parameterC);
		// Raising the first row above the last pushes the last row up to match, e.g. first 8 with
		// last 5 sets last to 8; the change event this fires on maxSpinner then sees 8 <= 8 and
		// does nothing, so the listeners do not loop.
		minSpinner.addChangeListener(e -> {
			int min = (int) minSpinner.getValue();
			int max = (int) maxSpinner.getValue();
			if (min > max) {
				maxSpinner.setValue(min);
			}
		});
		// Mirror rule: lowering the last row below the first pulls the first row down to it.
		maxSpinner.addChangeListener(e -> {
			int min = (int) minSpinner.getValue();
			int max = (int) maxSpinner.getValue();
			if (min > max) {
				minSpinner.setValue(max);
			}
		});
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) throws OperatorCreationException {
		final Operator filterOperator = OperatorService.createOperator(ExampleRangeFilter.class);
		int firstRow = ((Number) minSpinner.getValue()).intValue();
		int lastRow = ((Number) maxSpinner.getValue()).intValue();
		filterOperator.setParameter("first_example", firstRow + "");
		filterOperator.setParameter("last_example", lastRow + "");
		List<UsageStatisticsEntry> usageStats = new LinkedList<UsageStatisticsEntry>();
		// Records lastRow minus firstRow, so rows 3 to 7 log "4" and a single row logs "0".
		usageStats.add(new UsageStatisticsEntry("range_size", (lastRow - firstRow) + ""));
		// The description reads like "Filter rows [3 : 7]", with both numbers formatted by
		// FormatTools.
		return new SimpleDataPathOperator(getName(), filterOperator, "Filter rows [" + FormatTools.formatInt(firstRow) + " : " + FormatTools.formatInt(lastRow) + "]", 
				SimpleDataPathOperator.getAllAttributesForStatisticsUpdate(currentExampleSet), usageStats);
	}

	

}
