/*
 * Builds a normalization step for the data preparation UI. checkIfApplicable only accepts a
 * non-empty, all-numerical selection. addParameterComponents builds a method combo box and a
 * hidden minimum/maximum panel, and its listeners call setApplyEnabledIfValid to keep the apply
 * button in step with the input. The instance getOperator reads that UI state and hands it to the
 * static getOperator, which configures a Normalization operator and wraps it in a
 * SimpleDataPathOperator. addParameterComponents must run before validation or the instance
 * getOperator, because the UI fields are only assigned there.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.AttributeSelectionHelper;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.Transformation;
import com.solrevex.extension.modelsimulator.ui.ClearFieldAction;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.normalization.Normalization;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This transformation wraps the {@link Normalization} operator.
 */
public class NormalizationTransformation extends Transformation {

	private static final long serialVersionUID = 5575507637875952861L;
	/**
	 * These three fields stay null until addParameterComponents assigns them, and
	 * setApplyEnabledIfValid and the instance getOperator dereference them.
	 */
	private JComboBox<NormalizationTypes> normalizationTypes;
	private JTextField minRangeValue;
	private JTextField maxRangeValue;

	/**
	 * Normalization types that are supported by the {@link NormalizationTransformation}. To add another type you must
	 * specify the name of the type displayed in the UI for selection, and the RM Core identifier string utilized by the
	 * {@link Normalization} operator.
	 */
	public enum NormalizationTypes {
		/**
		 * The first string is what the combo box shows. The second is written into the operator's
		 * "method" parameter.
		 */
		Z_TRANSFORMATION("Standardization", "Z-transformation"),
		RANGE("Define range", "range transformation"),
		INTERQUARTILE("Interquartile range", "interquartile range");

		private String displayName;
		private String rmCoreName;

		NormalizationTypes(String displayName, String rmCoreName) {
			this.displayName = displayName;
			this.rmCoreName = rmCoreName;
		}

		@Override
		public String toString() {
			// The combo box renders items with toString, so it shows the display name. The static
			// getOperator lowercases it for the annotation note, giving for example "Normalize
			// (define range) the columns ...".
			return displayName;
		}

		public String getRmCoreName() {
			return rmCoreName;
		}
	}

	/**
	 * Constructor
	 */
	NormalizationTransformation() {
		super("Normalization", "Makes sure that all selected numerical columns are roughly on the same scale.");
	}

	/**
	 * Check if the columns selected in the {@link FieldSelectorPanel} are all numerical. This is required for
	 * normalization.
	 *
	 * @param selectedColumn
	 * 				the selected columns
	 * @return <code>true</code> if all selected columns are numerical; <code>false</code> otherwise
	 */
	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumn, ExampleSet currentExampleSet,
									 PreparationStatistics currentStatistics) {
		// Without this check an empty list would pass the loop below and be wrongly accepted.
		if (selectedColumn.size() == 0) {
			return false;
		}
		for (SelectedColumn col : selectedColumn) {
			// A single non-numerical column rejects the whole selection.
			if (!Ontology.ATTRIBUTE_VALUE_TYPE.isA(col.getValueType(), Ontology.NUMERICAL)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumn, ExampleSet currentExampleSet,
												PreparationStatistics currentStatistics) {
		// The same message is returned whether the selection was empty or contained a
		// non-numerical column.
		return "Select at least one numerical column.";
	}

	/**
	 * Adds the respective sub-parameter components for the {@link Normalization} operator.
	 *
	 * @param selectedColumns
	 * 				the list of {@link SelectedColumn}s from the {@link FieldSelectorPanel}
	 * @param currentExampleSet
	 * 				the current {@link ExampleSet}
	 * @param statistics
	 * 				the current {@link PreparationStatistics}
	 * @param parameterPanel
	 * 				the sub-panel for this transformation
	 * @param parameterC
	 * 				the current free constraints
	 */
	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
									   PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// The anonymous subclass makes the combo box 4 pixels taller than its default preferred
		// height.
		normalizationTypes = new JComboBox<NormalizationTypes>(NormalizationTypes.values()) {
			private static final long serialVersionUID = 9205161649458039395L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
			}
		};
		// The caller's constraints are used again below for the range panel, so the range panel
		// lands in the slot after the combo box.
		parameterPanel.add(normalizationTypes, parameterC);

		// add minimum and maximum fields for define range
		JPanel rangePanel = new JPanel(new GridBagLayout());
		GridBagConstraints rangeC = new GridBagConstraints();
		rangeC.fill = GridBagConstraints.BOTH;
		rangeC.weightx = 1;
		rangeC.weighty = 0;
		rangeC.anchor = GridBagConstraints.NORTHWEST;
		rangeC.gridwidth = GridBagConstraints.REMAINDER;
		// Every row in the range panel gets a 5-pixel top gap.
		rangeC.insets = new Insets(5,0,0,0);

		// minimum value
		JLabel minLabel = new JLabel("Minimum:");
		// RELATIVE puts the label in the next-to-last cell, and the REMAINDER set before adding
		// the field ends the row. This gives one row each for Minimum and Maximum.
		rangeC.gridwidth = GridBagConstraints.RELATIVE;
		rangePanel.add(minLabel, rangeC);
		minRangeValue = new FilterTextField(10);
		// Both fields start empty, so choosing "Define range" disables apply until both bounds are
		// entered.
		minRangeValue.setText("");
		minRangeValue.setToolTipText("The desired minimum value of all ranges after the normalization has been performed.");
		SwingTools.setPrompt("Minimum of range", minRangeValue);
		minRangeValue.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// Validation runs on every key release, but Enter only presses the apply button
				// when the current input is valid.
				boolean entryValid = setApplyEnabledIfValid();
				if (entryValid) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						applyButton.doClick();
					}
				}
			}
		});
		// Clearing the field through its action also re-runs validation, so an emptied range
		// disables apply.
		TextFieldWithAction minRangeActionField = ClearFieldAction.generateClearActionField(minRangeValue,
																																								this::setApplyEnabledIfValid);
		rangeC.gridwidth = GridBagConstraints.REMAINDER;
		rangePanel.add(minRangeActionField, rangeC);

		// maximum value
		JLabel maxLabel = new JLabel("Maximum:");
		rangeC.gridwidth = GridBagConstraints.RELATIVE;
		rangePanel.add(maxLabel, rangeC);
		maxRangeValue = new FilterTextField(10);
		maxRangeValue.setText("");
		maxRangeValue.setToolTipText("The desired maximum value of all ranges after the normalization has been performed.");
		SwingTools.setPrompt("Maximum of range", maxRangeValue);
		maxRangeValue.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				boolean entryValid = setApplyEnabledIfValid();
				if (entryValid) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						applyButton.doClick();
					}
				}
			}
		});
		TextFieldWithAction maxRangeActionField = ClearFieldAction.generateClearActionField(maxRangeValue,
																																								this::setApplyEnabledIfValid);
		rangeC.gridwidth = GridBagConstraints.REMAINDER;
		rangePanel.add(maxRangeActionField, rangeC);

		// The panel starts hidden because the combo box initially selects the first constant,
		// Z_TRANSFORMATION.
		rangePanel.setVisible(false);
		parameterPanel.add(rangePanel, parameterC);

		// Switching away from RANGE hides the panel and re-enables apply, since only RANGE needs
		// the bounds.
		normalizationTypes.addActionListener(e -> {
			rangePanel.setVisible(NormalizationTypes.RANGE.equals(normalizationTypes.getSelectedItem()));
			setApplyEnabledIfValid();
		});
	}

	// helper method to check if a range for normalization is defined
	private boolean setApplyEnabledIfValid() {
		// Any type other than RANGE needs no input and counts as valid.
		boolean enabled = true;
		if (NormalizationTypes.RANGE.equals(normalizationTypes.getSelectedItem())) {
			enabled = false;
			// NaN marks a bound that is empty or cannot be parsed.
			double min = Double.NaN;
			String minText = minRangeValue.getText();
			if (minText != null && minText.length() > 0) {
				try {
					min = Double.parseDouble(minText);
				} catch (NumberFormatException e) {
					min = Double.NaN;
				}
			}
			double max = Double.NaN;
			String maxText = maxRangeValue.getText();
			if (maxText != null && maxText.length() > 0) {
				try {
					max = Double.parseDouble(maxText);
				} catch (NumberFormatException e) {
					max = Double.NaN;
				}
			}
			// Both bounds must parse and the minimum must be strictly below the maximum. For
			// example, "0" and "1" enable apply, "5" and "5" do not, and "abc" becomes NaN and
			// disables it.
			if (!Double.isNaN(min) && !Double.isNaN(max) && min < max) {
				enabled = true;
			}
		}
		// The button state is set as a side effect. The return value lets the key listeners decide
		// whether Enter should apply.
		setApplyButtonEnabled(enabled);
		return enabled;
	}

	/**
	 * wrap the {@link Normalization} operator into this {@link SimpleDataPathOperator}.
	 *
	 * @return the operator
	 */
	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
											  PreparationStatistics currentStatistics) throws OperatorCreationException {
		NormalizationTypes normalizationType = (NormalizationTypes) normalizationTypes.getSelectedItem();
		// These defaults are passed on for types other than RANGE, where the static builder
		// ignores them.
		double minRange = 0;
		double maxRange = 1;
		if (NormalizationTypes.RANGE.equals(normalizationType)) {
			// These parses expect text that setApplyEnabledIfValid accepted. Double.parseDouble
			// throws NumberFormatException on any other text.
			minRange = Double.parseDouble(minRangeValue.getText());
			maxRange = Double.parseDouble(maxRangeValue.getText());
		}
		// Hands the current UI values to the static builder together with this transformation's
		// name.
		return getOperator(getName(), selectedColumns, normalizationType, minRange, maxRange);
	}

	/**
	 * static creation method
	 */
	public static SimpleDataPathOperator getOperator(String name, List<SelectedColumn> selectedColumns,
													 NormalizationTypes normalizationType, double minRange, double maxRange) throws OperatorCreationException {
		// create the operator
		Operator normalization = OperatorService.createOperator(Normalization.class);

		// adds the attribute filters
		String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(normalization, selectedColumns);

		// creates the usage statistics
		List<UsageStatisticsEntry> usageStats = new LinkedList<>();

		// set parameters
		usageStats.add(new UsageStatisticsEntry("normalization_type", normalizationType.name()));
		// The operator identifies the method by its core name, not by the display name or the enum
		// constant name recorded in usage statistics.
		normalization.setParameter("method", normalizationType.getRmCoreName());
		if (NormalizationTypes.RANGE.equals(normalizationType)) {
			// The minimum and maximum are set only for RANGE, as decimal strings. For example, 0
			// becomes "0.0". Each value is also recorded as a usage statistics entry.
			normalization.setParameter("min", Double.toString(minRange));
			usageStats.add(new UsageStatisticsEntry("min", Double.toString(minRange)));
			normalization.setParameter("max", Double.toString(maxRange));
			usageStats.add(new UsageStatisticsEntry("max", Double.toString(maxRange)));
		}

		// annotation note
		String annotationNote = "Normalize (" + normalizationType.toString().toLowerCase() + ") the columns " + noteString;

		// The wrapper receives the annotation note, the attributes derived from the selection for
		// updating statistics, and the collected usage entries.
		return new SimpleDataPathOperator(name, normalization, annotationNote, SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns), usageStats);
	}
}
