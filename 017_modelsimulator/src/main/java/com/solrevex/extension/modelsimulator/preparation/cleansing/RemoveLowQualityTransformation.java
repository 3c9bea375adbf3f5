/*
 * Finds columns that fail quality thresholds (ID-like, overly stable, mostly missing, or with too
 * many nominal values) and builds an AttributeFilter step with an inverted selection that drops
 * them. The instance getOperator reads five spinners created by addParameterComponents and
 * converts the percentage spinners to fractions. It then delegates to the static getOperator,
 * which other callers can use directly with their own thresholds and columns to keep.
 * getColumnsToRemove reads each column's measures from PreparationStatistics and tags every
 * removed column with the first reason that matched. When nothing would be removed, the static
 * getOperator returns null and can show an information dialog.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.dataviewer.ColumnAnnotation;
import com.solrevex.extension.modelsimulator.preparation.AttributeSelectionHelper;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.Transformation;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.attributes.AttributeFilter;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A transformation which removes low quality columns.
 */
public class RemoveLowQualityTransformation extends Transformation {

	private static final long serialVersionUID = 1105998604517974583L;

	/**
	 * Null until addParameterComponents runs. The four percentage spinners range from 0 to 100,
	 * and the nominal-values spinner from 0 to 1000.
	 */
	private JSpinner nominalIDNessSpinner;
	private JSpinner integerIDNessSpinner;
	private JSpinner stabilitySpinner;
	private JSpinner missingSpinner;
	private JSpinner nominalValuesSpinner;

	/**
	 * Simple constructor. Takes no arguments.
	 */
	RemoveLowQualityTransformation() {
		super("Remove Low Quality", "Removes all columns for which certain quality thresholds are not met.");
	}

	@Override
	public boolean checkIfApplicable(final List<SelectedColumn> selectedColumns,
									 final ExampleSet currentExampleSet,
									 final PreparationStatistics currentStatistics) {
		return true;
	}

	@Override
	public String getExplanationIfNotApplicable(final List<SelectedColumn> selectedColumns,
												final ExampleSet currentExampleSet,
												final PreparationStatistics currentStatistics) {
		return null;
	}

	@Override
	public void addParameterComponents(final List<SelectedColumn> selectedColumns,
									   final ExampleSet currentExampleSet,
									   final PreparationStatistics statistics,
									   final JPanel parameterPanel,
									   final GridBagConstraints parameterC) {
		// The spinners sit in their own two-column grid: each label uses RELATIVE and each spinner
		// uses REMAINDER to end its row. The REMAINDER set below is overwritten before the first
		// add.
		JPanel parameters = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(5, 0, 0, 0);
		JLabel nominalIDNessLabel = new JLabel("Max nominal ID-ness (%):");
		c.gridwidth = GridBagConstraints.RELATIVE;
		parameters.add(nominalIDNessLabel, c);
		// The defaults are 70, 99, 90 and 70 percent, and 50 values. Each spinner reports a
		// preferred height 8 pixels taller than its default.
		nominalIDNessSpinner = new JSpinner(new SpinnerNumberModel(70, 0, 100, 1)) {
			private static final long serialVersionUID = -911029814014923407L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 8);
			}
		};
		c.gridwidth = GridBagConstraints.REMAINDER;
		parameters.add(nominalIDNessSpinner, c);
		JLabel integerIDNessLabel = new JLabel("Max integer ID-ness (%):");
		c.gridwidth = GridBagConstraints.RELATIVE;
		parameters.add(integerIDNessLabel, c);
		integerIDNessSpinner = new JSpinner(new SpinnerNumberModel(99, 0, 100, 1)) {
			private static final long serialVersionUID = 586526119703445047L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 8);
			}
		};
		c.gridwidth = GridBagConstraints.REMAINDER;
		parameters.add(integerIDNessSpinner, c);
		JLabel stabilityLabel = new JLabel("Max stability (%):");
		c.gridwidth = GridBagConstraints.RELATIVE;
		parameters.add(stabilityLabel, c);
		stabilitySpinner = new JSpinner(new SpinnerNumberModel(90, 0, 100, 1)) {
			private static final long serialVersionUID = -8896928060775132438L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 8);
			}
		};
		c.gridwidth = GridBagConstraints.REMAINDER;
		parameters.add(stabilitySpinner, c);
		JLabel missingLabel = new JLabel("Max missing (%):");
		c.gridwidth = GridBagConstraints.RELATIVE;
		parameters.add(missingLabel, c);
		missingSpinner = new JSpinner(new SpinnerNumberModel(70, 0, 100, 1)) {
			private static final long serialVersionUID = 3624095480409231845L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 8);
			}
		};
		c.gridwidth = GridBagConstraints.REMAINDER;
		parameters.add(missingSpinner, c);
		JLabel nominalValuesLabel = new JLabel("Max nominal values:");
		c.gridwidth = GridBagConstraints.RELATIVE;
		parameters.add(nominalValuesLabel, c);
		nominalValuesSpinner = new JSpinner(new SpinnerNumberModel(50, 0, 1000, 1)) {
			private static final long serialVersionUID = 1102656501231619732L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 8);
			}
		};
		c.gridwidth = GridBagConstraints.REMAINDER;
		parameters.add(nominalValuesSpinner, c);
		// The whole grid is added to the caller's panel as a single component under parameterC.
		parameterPanel.add(parameters, parameterC);
	}

	@Override
	public SimpleDataPathOperator getOperator(final List<SelectedColumn> selectedColumns,
											  final ExampleSet currentExampleSet,
											  final PreparationStatistics stats) throws OperatorCreationException {
		// The cast to int holds because the models were built with int values. A spinner value of
		// 70 becomes the fraction 0.7.
		double nominalIDNessThreshold = ((int) nominalIDNessSpinner.getValue()) / 100.0;
		double integerIDNessThreshold = ((int) integerIDNessSpinner.getValue()) / 100.0;
		double stabilityThreshold = ((int) stabilitySpinner.getValue()) / 100.0;
		double missingThreshold = ((int) missingSpinner.getValue()) / 100.0;
		// The nominal value count stays a raw count, with no division by 100.
		int maxNominalValuesThreshold = (int) nominalValuesSpinner.getValue();
		// The interactive path keeps no columns back and asks for the warning dialog.
		return getOperator(getName(), currentExampleSet, stats, nominalIDNessThreshold, integerIDNessThreshold,
			stabilityThreshold, missingThreshold, maxNominalValuesThreshold, new HashSet<>(), true);
	}

	/**
	 * Returns the remove operator for the low quality columns. Returns {@code null} if no columns are to be removed. May
	 * show a warning message dialog when no columns have been removed and the corresponding flag is set.
	 *
	 * @param name the transformation name for the operator
	 * @param currentExampleSet the current example set
	 * @param stats the statistics
	 * @param nominalIDNessThreshold nominal ID-ness threshold
	 * @param integerIDNessThreshold integer ID-ness threshold
	 * @param stabilityThreshold stability threshold
	 * @param missingThreshold missing values threshold
	 * @param maxNominalValuesThreshold number of nominal values threshold
	 * @param columnsToKeep the set of columns which should not be removed
	 * @param showWarning should a warning be displayed that no columns are to be removed
	 * @return the prepared operator
	 */
	public static SimpleDataPathOperator getOperator(final String name, final ExampleSet currentExampleSet,
													 final PreparationStatistics stats,
													 final double nominalIDNessThreshold,
													 final double integerIDNessThreshold,
													 final double stabilityThreshold,
													 final double missingThreshold,
													 final int maxNominalValuesThreshold, final Set<String> columnsToKeep,
													 boolean showWarning) throws OperatorCreationException {
		List<SelectedColumn> columnsToRemove = getColumnsToRemove(currentExampleSet, stats, nominalIDNessThreshold,
			integerIDNessThreshold, stabilityThreshold, missingThreshold, maxNominalValuesThreshold, columnsToKeep);

		// An operator is built only when at least one column is to be removed.
		if (columnsToRemove.size() > 0) {
			Operator removeOperator = OperatorService.createOperator(AttributeFilter.class);

			// Inverting the selection makes the filter drop the listed columns instead of keeping
			// only them.
			removeOperator.setParameter("invert_selection", "true");
			String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(removeOperator, columnsToRemove);
			List<UsageStatisticsEntry> usageStats = new LinkedList<>();
			usageStats.add(new UsageStatisticsEntry("nominal_id_ness_threshold", nominalIDNessThreshold + ""));
			usageStats.add(new UsageStatisticsEntry("integer_id_ness_threshold", integerIDNessThreshold + ""));
			usageStats.add(new UsageStatisticsEntry("stability_threshold", stabilityThreshold + ""));
			usageStats.add(new UsageStatisticsEntry("missing_threshold", missingThreshold + ""));
			usageStats.add(new UsageStatisticsEntry("max_nominal_threshold", maxNominalValuesThreshold + ""));
			// An empty list is passed for the statistics update, and the thresholds are recorded
			// as fractions, for example 0.7.
			return new SimpleDataPathOperator(name, removeOperator, "Remove low quality columns " + noteString,
				new LinkedList<>(), usageStats);
		} else if (showWarning) {
			// The dialog appears only when showWarning is set; null is returned either way when
			// nothing is removed.
			JOptionPane.showMessageDialog(PluginInitModelSimulator.getMainApplicationFrame(),
				"No columns have been removed.", "No Columns Removed", JOptionPane.INFORMATION_MESSAGE);
		}
		return null;
	}

	/**
	 * Returns the columns which should be removed.
	 *
	 * @param currentExampleSet the current example set
	 * @param stats the statistics
	 * @param nominalIDNessThreshold nominal ID-ness threshold
	 * @param integerIDNessThreshold integer ID-ness threshold
	 * @param stabilityThreshold stability threshold
	 * @param missingThreshold missing values threshold
	 * @param maxNominalValuesThreshold number of nominal values threshold
	 * @param columnsToKeep the set of columns which should not be removed
	 * @return a list of the columns which should be removed
	 */
	public static List<SelectedColumn> getColumnsToRemove(final ExampleSet currentExampleSet,
														  final PreparationStatistics stats,
														  final double nominalIDNessThreshold,
														  final double integerIDNessThreshold,
														  final double stabilityThreshold,
														  final double missingThreshold,
														  final int maxNominalValuesThreshold,
														  final Set<String> columnsToKeep) {
		List<SelectedColumn> columnsToRemove = new LinkedList<>();
		Iterator<Attribute> attributeIterator = currentExampleSet.getAttributes().allAttributes();
		while (attributeIterator.hasNext()) {
			Attribute attribute = attributeIterator.next();
			// columnsToKeep may be null, in which case no column is exempt.
			if (columnsToKeep != null && columnsToKeep.contains(attribute.getName())) {
				continue;
			}
			// -1 marks a measure that does not apply or came back as NaN. With thresholds from the
			// spinners (0 or more), -1 can never reach a threshold, so it never triggers removal.
			double nominalIDNess = -1;
			double integerIDNess = -1;
			int nominalValuesCount = -1;
			// Nominal columns get nominal ID-ness and their count of distinct values.
			// Integer-typed columns get integer ID-ness. Any other column keeps -1 for all three.
			if (attribute.isNominal()) {
				nominalIDNess = stats.getQualityMeasurementsHandler().getIDNess(attribute);
				if (Double.isNaN(nominalIDNess)) {
					nominalIDNess = -1;
				}
				nominalValuesCount = stats.getNominalValueCountHandler().getValueCounts(attribute).size();
			} else if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), Ontology.INTEGER)) {
				integerIDNess = stats.getQualityMeasurementsHandler().getIDNess(attribute);
				if (Double.isNaN(integerIDNess)) {
					integerIDNess = -1;
				}
			}
			// Stability and missing share are read for every column, whatever its type.
			double stability = stats.getQualityMeasurementsHandler().getStability(attribute);
			if (Double.isNaN(stability)) {
				stability = -1;
			}
			double missing = stats.getQualityMeasurementsHandler().getMissing(attribute);
			if (Double.isNaN(missing)) {
				missing = -1;
			}

			// The checks run in order and the first match wins, so each column is added at most
			// once with a single annotation. At the defaults, a nominal column with ID-ness 0.8
			// and 0.9 missing is tagged only "ID-like". All comparisons are inclusive.
			if (nominalIDNess >= nominalIDNessThreshold || integerIDNess >= integerIDNessThreshold) {
				SelectedColumn selectedColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
				selectedColumn.setColumnAnnotation(new ColumnAnnotation("ID-like", ColumnAnnotation.Style.ERROR));
				columnsToRemove.add(selectedColumn);
			} else if (stability >= stabilityThreshold) {
				SelectedColumn selectedColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
				selectedColumn.setColumnAnnotation(new ColumnAnnotation("High stability", ColumnAnnotation.Style.ERROR));
				columnsToRemove.add(selectedColumn);
			} else if (missing >= missingThreshold) {
				SelectedColumn selectedColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
				selectedColumn.setColumnAnnotation(new ColumnAnnotation("Many missing", ColumnAnnotation.Style.ERROR));
				columnsToRemove.add(selectedColumn);
			} else if (nominalValuesCount >= maxNominalValuesThreshold) {
				SelectedColumn selectedColumn = new SelectedColumn(attribute.getName(), attribute.getValueType());
				selectedColumn.setColumnAnnotation(new ColumnAnnotation("Many values", ColumnAnnotation.Style.ERROR));
				columnsToRemove.add(selectedColumn);
			}
		}
		return columnsToRemove;
	}
}
