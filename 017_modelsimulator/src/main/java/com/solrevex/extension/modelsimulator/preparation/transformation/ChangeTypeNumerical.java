/*
 * Shows a Swing panel for numerical columns that offers a single conversion, "Change to category".
 * When asked, it builds a NumericToPolynominal operator over the selected columns. The operator is
 * returned as a SimpleDataPathOperator with a note such as "Convert numbers to nominal in …"
 * followed by the helper's text, plus one usage statistic. The panel has no parameters beyond the
 * combo box, so unlike the nominal panel it never changes the owner's apply button.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.extension.modelsimulator.preparation.AttributeSelectionHelper;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.NumericToPolynominal;
import com.solrevex.tools.OperatorService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Part of a {@link ChangeTypeTransformation} which deals with attributes that are numerical,
 * trying to parse them as nominal attributes.
 *
 *
 */
class ChangeTypeNumerical extends JPanel {

	private static final long serialVersionUID = -4974354410211019223L;

	/**
	 * Only one choice exists. Its label is returned by toString, and the constant selects the
	 * branch in createTransformationOperator.
	 */
	public enum NumericalTransformation {
		TO_NOMINAL("Change to category");

		private String name;

		private NumericalTransformation(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The selection is read only when createTransformationOperator runs.
	 */
	private JComboBox<NumericalTransformation> numericalTransformations;

	ChangeTypeNumerical() {
		initGUI();
	}

	private void initGUI() {
		// general layout
		setLayout(new GridBagLayout());
		GridBagConstraints parameterC = new GridBagConstraints();
		parameterC.fill = GridBagConstraints.BOTH;
		parameterC.weightx = 1;
		parameterC.weighty = 0;
		parameterC.anchor = GridBagConstraints.NORTHWEST;
		parameterC.gridwidth = GridBagConstraints.REMAINDER;
		parameterC.insets = new Insets(5, 0, 0, 0);

		// combo box for selecting the numerical transformation
		numericalTransformations = new JComboBox<NumericalTransformation>(NumericalTransformation.values()) {

			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize() {
				// Makes the combo box 4 pixels taller than its default preferred height, the same
				// adjustment the nominal panel applies to its combo boxes.
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
			}
		};
		add(numericalTransformations, parameterC);
	}

	private NumericalTransformation getNumericalTransformation() {
		return (NumericalTransformation) numericalTransformations.getSelectedItem();
	}

	/**
	 * Builds the conversion for the selected choice, or returns null for any other value.
	 */
	SimpleDataPathOperator createTransformationOperator(List<SelectedColumn> selectedColumns)
			throws OperatorCreationException {
		NumericalTransformation numericalTransformation = getNumericalTransformation();
		switch (numericalTransformation) {
		case TO_NOMINAL:
			// create whole data path operator(s)
			StringBuilder noteBuilder = new StringBuilder("Convert numbers to nominal in ");
			Operator numeric2nominal = OperatorService.createOperator(NumericToPolynominal.class);
			// Sets the operator's attribute-selection parameters from selectedColumns and returns
			// the text that completes the note.
			String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(numeric2nominal,
					selectedColumns);
			noteBuilder.append(noteString);
			List<UsageStatisticsEntry> usageStats = new LinkedList<UsageStatisticsEntry>();
			usageStats.add(new UsageStatisticsEntry("type", "numerical_to_nominal"));
			return new SimpleDataPathOperator("Change to Nominal", numeric2nominal, noteBuilder.toString(),
					SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns), usageStats);
		default:
			return null;
		}
	}

}
