/*
 * Turns selected numerical columns into categorical ones by binning. It applies only when at least
 * one column is selected and every selected column is numerical. addParameterComponents builds a
 * bin count spinner and a type combo box and keeps them in fields. The instance getOperator reads
 * those fields, so it needs addParameterComponents to have run first. It then delegates to the
 * static getOperator, which takes explicit values. That method creates the matching operator,
 * applies the column selection, writes an annotation note and usage entries, and wraps everything
 * in a SimpleDataPathOperator.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.AttributeSelectionHelper;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.Transformation;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.discretization.BinDiscretization;
import com.solrevex.operator.preprocessing.discretization.FrequencyDiscretization;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class DiscretizationTransformation extends Transformation {

	private static final long serialVersionUID = 4112960465570686980L;

	/**
	 * The display name is shown in the combo box through toString and appears lowercased in the
	 * annotation note: FREQUENCY yields "Discretize (equal sizes) the columns ...". name() is what
	 * goes into the usage entries.
	 */
	public enum DiscretizationTypes {
		BINNING("Equal ranges"), FREQUENCY("Equal sizes");

		private String displayName;

		DiscretizationTypes(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}

	/**
	 * Hold the components from the latest addParameterComponents call, and each call replaces
	 * them.
	 */
	private JComboBox<DiscretizationTypes> discretizationTypes;
	private JSpinner numberOfBinsSpinner;

	DiscretizationTransformation() {
		super("Discretization", "Turns numerical columns into categorical ones by using binning.");
	}

	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		// An empty selection is rejected before the type loop; getExplanationIfNotApplicable
		// mirrors both checks.
		if (selectedColumns.size() == 0)
			return false;
		for (SelectedColumn selectedColumn : selectedColumns) {
			if (!Ontology.ATTRIBUTE_VALUE_TYPE.isA(selectedColumn.getValueType(), Ontology.NUMERICAL))
				return false;
		}
		return true;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		if (selectedColumns.size() == 0) {
			return "Select at least one numerical column.";
		}
		// Reached when at least one column is selected, which means some column is not numerical.
		return "All selected columns must be numerical.";
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {

		JPanel numberOfBinsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints binsC = new GridBagConstraints();
		binsC.fill = GridBagConstraints.BOTH;
		binsC.weightx = 1.0;
		binsC.weighty = 0.0;
		binsC.anchor = GridBagConstraints.NORTHWEST;
		binsC.gridwidth = GridBagConstraints.REMAINDER;
		binsC.insets = new Insets(5, 0, 0, 0);
		JLabel numberOfBinsLabel = new JLabel("Number of bins:");
		// The label takes the relative width, so the spinner, set to the remainder below,
		// completes the row beside it.
		binsC.gridwidth = GridBagConstraints.RELATIVE;
		numberOfBinsPanel.add(numberOfBinsLabel, binsC);
		// Starts at 2 and allows 2 to 20 in steps of 1, so at least two bins are always requested.
		numberOfBinsSpinner = new JSpinner(new SpinnerNumberModel(2, 2, 20, 1)) {
			private static final long serialVersionUID = 2095321677301722688L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 8);
			}
		};
		binsC.gridwidth = GridBagConstraints.REMAINDER;
		numberOfBinsPanel.add(numberOfBinsSpinner, binsC);

		parameterPanel.add(numberOfBinsPanel, parameterC);

		// Built from values(), so it lists BINNING then FREQUENCY, and the first item is selected
		// by default.
		discretizationTypes = new JComboBox<DiscretizationTypes>(DiscretizationTypes.values()) {
			private static final long serialVersionUID = -6178020690081473190L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
			}
		};

		parameterPanel.add(discretizationTypes, parameterC);
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) throws OperatorCreationException {
		// The spinner model was created with int values, so its value unboxes as an Integer.
		int numberOfBins = (Integer) numberOfBinsSpinner.getValue();
		DiscretizationTypes type = (DiscretizationTypes) discretizationTypes.getSelectedItem();

		return getOperator(getName(), selectedColumns, numberOfBins, type);
	}

	/**
	 * A null type returns null with no operator created. The bin count is passed as text, so 5
	 * becomes "5", and both types set the same two parameters.
	 */
	public static SimpleDataPathOperator getOperator(String name, List<SelectedColumn> selectedColumns, int numberOfBins,
			DiscretizationTypes type) throws OperatorCreationException {
		List<UsageStatisticsEntry> usageStats = new LinkedList<>();
		Operator discretization = null;
		if (type != null) {
			usageStats.add(new UsageStatisticsEntry("type", type.name()));
			switch (type) {
			case BINNING:
				discretization = OperatorService.createOperator(BinDiscretization.class);
				discretization.setParameter("number_of_bins", Integer.toString(numberOfBins));
				discretization.setParameter("range_name_type", "1");
				break;
			case FREQUENCY:
				discretization = OperatorService.createOperator(FrequencyDiscretization.class);
				discretization.setParameter("number_of_bins", Integer.toString(numberOfBins));
				discretization.setParameter("range_name_type", "1");
				break;
			default:
				break;
			}

			// Added after the type entry, so the usage list reads [type, number_of_bins].
			usageStats.add(new UsageStatisticsEntry("number_of_bins", numberOfBins + ""));

			// Sets the operator's column selection and returns the text describing it, which ends
			// the annotation note.
			String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(discretization,
					selectedColumns);
			String annotationNote = "Discretize (" + type.toString().toLowerCase() + ") the columns " + noteString;
			return new SimpleDataPathOperator(name, discretization, annotationNote,
					SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns), usageStats);
		}
		return null;
	}
}
