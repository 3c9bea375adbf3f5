/*
 * Offers a transformation that keeps only rows whose single selected column meets one condition,
 * made of a filter type and a value. addParameterComponents builds a
 * FilterTransformationParameters panel and ties its readiness and Enter key to the inherited apply
 * button. getOperator later reads that panel's type label and text, so it needs the panel to
 * exist. The condition becomes a one-entry ExampleFilter list, with AND logic and metadata
 * checking switched on.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.example.set.CustomFilter;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.ExampleFilter;
import com.solrevex.parameter.ParameterTypeTupel;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.Tools;

import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

public class FilterTransformation extends Transformation {

	
	private static final long serialVersionUID = 6906688012105277381L;
	private FilterTransformationParameters filterTransformationParameters;

	FilterTransformation() {
			super("Filter", "Only keeps rows which are fulfilling the specified filter condition.");		
	}

	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		// Needs rows and exactly one selected column, since the filter tests one attribute.
		return currentExampleSet != null && currentExampleSet.size() > 0 && selectedColumns.size() == 1;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		// Empty data is reported before the column count, so when both problems apply the data
		// message wins.
		if (currentExampleSet == null || currentExampleSet.size() == 0) {
			return "Data must not be empty.";
		}
		return "Select a single column.";
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet , PreparationStatistics currentStatistics) throws OperatorCreationException {
		final String attributeName = selectedColumns.get(0).getAttributeName();
		final Operator filterOperator = OperatorService.createOperator(ExampleFilter.class);
		List<String[]> filterList = new LinkedList<String[]>();
		// The combo box holds labels, so the enum constant is found again by its label; if none
		// matches, the symbol falls back to "eq" and the label to "==".
		CustomFilter.CustomFilters filter = CustomFilter.CustomFilters.getByLabel(filterTransformationParameters.getFilterType());
		String filterSymbol = filter != null ? filter.getSymbol() : "eq"; 
		final String[] filterTupel = new String[] { attributeName, filterSymbol, filterTransformationParameters.getFilterText() };
		// The tuple of attribute, symbol and value is packed into one string under one key, giving
		// a list with exactly one filter.
		filterList.add(new String[] { "filters_entry_key", ParameterTypeTupel.transformTupel2String(filterTupel) });
		filterOperator.setListParameter("filters_list", filterList);
		filterOperator.setParameter("filters_logic_and", Boolean.toString(true));
		filterOperator.setParameter("filters_check_metadata", Boolean.toString(true));
		String filterLabel = filter != null ? filter.getLabel() : "==";
		// The escaped label feeds both the usage statistics and the description, which joins
		// attribute, label and value with spaces, e.g. "age", a label and "30".
		filterLabel = Tools.escapeHTML(filterLabel);
		List<UsageStatisticsEntry> usageStats = new LinkedList<UsageStatisticsEntry>();
		usageStats.add(new UsageStatisticsEntry("filter_type", filterLabel));
		return new SimpleDataPathOperator(getName(), filterOperator, attributeName + " " + filterLabel  + " " + filterTransformationParameters.getFilterText(), 
				SimpleDataPathOperator.getAllAttributesForStatisticsUpdate(currentExampleSet), usageStats);
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// Same guard as checkIfApplicable; it keeps selectedColumns.get(0) from running on an
		// empty selection.
		if (currentExampleSet == null || currentExampleSet.size() == 0 || selectedColumns.size() != 1) {
			return;
		}
		// Each call replaces the previous panel; its listener enables the apply button while the
		// input is ready, and clicks the button when Enter is pressed in a filled value field.
		filterTransformationParameters = new FilterTransformationParameters(selectedColumns.get(0).getAttributeName(), currentExampleSet, statistics, new FilterTransformationListener() {
			
			@Override
			public void readyForFilterTransformation(boolean ready) {
				setApplyButtonEnabled(ready);				
			}
			
			@Override
			public void performApply() {
				applyButton.doClick();	
			}
		});
		parameterC.gridwidth = GridBagConstraints.REMAINDER;
		parameterPanel.add(filterTransformationParameters, parameterC);
	}

}
