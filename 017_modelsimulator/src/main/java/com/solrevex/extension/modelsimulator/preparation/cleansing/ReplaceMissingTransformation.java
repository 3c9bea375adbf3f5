/*
 * Offers a data-preparation step that fills missing values, and optionally infinite ones, in the
 * selected columns. The selected columns are split into numerical, nominal and date groups that
 * the statistics report as having missing or infinite values. addParameterComponents stores these
 * groups and builds one Swing section for each non-empty group, revalidating the apply button on
 * every edit. getOperator then reads the chosen treatments and builds a chain that runs infinity
 * replacement first, then numerical, nominal and date replenishment in turn.
 * addParameterComponents must run before getOperator or the validation helpers, because they read
 * the stored groups.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.example.Attribute;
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
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.ProcessRootOperator;
import com.solrevex.operator.SimpleOperatorChain;
import com.solrevex.operator.ports.InputPort;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.operator.preprocessing.filter.InfiniteValueReplenishment;
import com.solrevex.operator.preprocessing.filter.MissingValueReplenishment;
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

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Extends Transformation, whose inherited applyButton and setApplyButtonEnabled are used here so
 * the step can be applied only with valid input.
 */
public class ReplaceMissingTransformation extends Transformation {

	/** If you update this, all serialized versions of this class become invalid. */
	private static final long serialVersionUID = -3985599310544850456L;

	/**
	 * The treatment selectors and value fields stay null until addParameterComponents builds the
	 * section for their group; getOperator checks them for null and falls back to defaults.
	 */
	private JComboBox<NumericalReplacements> numericalMissingTreatment;
	private JTextField numericalMissingValue;
	/**
	 * Created only when some selected numerical column has infinite values; while it is null,
	 * getOperator does not replace infinities.
	 */
	private JCheckBox infiniteAsMissing;

	private JComboBox<NominalReplacements> nominalMissingTreatment;
	private JTextField nominalMissingValue;

	private JComboBox<DateReplacements> dateMissingTreatment;
	private JTextField dateMissingValue;

	/**
	 * Groups computed in addParameterComponents; validation and getOperator use these stored lists
	 * rather than recomputing them from their own arguments.
	 */
	private List<SelectedColumn> numericalColumns;
	private List<SelectedColumn> nominalColumns;
	private List<SelectedColumn> dateColumns;


	/**
	 * Each constant pairs the label shown in the combo box (through toString) with the string
	 * passed as the replenishment operator's default parameter; AVERAGE is the fallback when no
	 * numerical section exists.
	 */
	public enum NumericalReplacements {
		AVERAGE("average", "average"),
		SPECIFIC_VALUE("specific value", "value"),
		ZERO("zero", "zero"),
		MINIMUM("minimum", "minimum"),
		MAXIMUM("maximum", "maximum");

		private String displayName;
		private String rmCoreName;

		private NumericalReplacements(String displayName, String rmCoreName) {
			this.displayName = displayName;
			this.rmCoreName = rmCoreName;
		}

		@Override
		public String toString() {
			return displayName;
		}

		public String getRmCoreName() {
			return rmCoreName;
		}
	}

	/**
	 * MODE is the fallback when no nominal section exists; its second string is what goes to the
	 * default parameter.
	 */
	public enum NominalReplacements {
		MODE("most frequent", "average"),
		SPECIFIC_VALUE("specific value", "value");

		private String displayName;
		private String rmCoreName;

		private NominalReplacements(String displayName, String rmCoreName) {
			this.displayName = displayName;
			this.rmCoreName = rmCoreName;
		}

		@Override
		public String toString() {
			return displayName;
		}

		public String getRmCoreName() {
			return rmCoreName;
		}
	}

	/**
	 * MINIMUM is the fallback when no date section exists.
	 */
	public enum DateReplacements {
		MINIMUM("first date", "minimum"),
		MAXIMUM("last date", "maximum"),
		SPECIFIC_VALUE("specific value", "value");

		private String displayName;
		private String rmCoreName;

		private DateReplacements(String displayName, String rmCoreName) {
			this.displayName = displayName;
			this.rmCoreName = rmCoreName;
		}

		@Override
		public String toString() {
			return displayName;
		}

		public String getRmCoreName() {
			return rmCoreName;
		}
	}


	/**
	 * Package-private, so instances are created only from within this package; passes the display
	 * name and description to Transformation.
	 */
	ReplaceMissingTransformation() {
		super("Replace Missing", "Replaces missing values in the selected columns.");
	}

	/**
	 * Returns false at once for an empty selection; otherwise true when at least one of the three
	 * groups is non-empty, with the nominal group tested first and later groups computed only if
	 * the earlier ones are empty.
	 */
	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
									 PreparationStatistics currentStatistics) {
		if (selectedColumns.size() == 0) {
			return false;
		}
		return getNominalColumnsWithMissing(selectedColumns, currentExampleSet, currentStatistics).size() > 0 ||
				getNumericalColumnsWithMissing(selectedColumns, currentExampleSet, currentStatistics).size() > 0 ||
				getDateColumnsWithMissing(selectedColumns, currentExampleSet, currentStatistics).size() > 0;
	}

	/**
	 * Gives the same hint in every case, because checkIfApplicable rejects only selections that
	 * have no column with missing or infinite values in a supported type.
	 */
	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
												PreparationStatistics currentStatistics) {
		return "Select at least one column with missing values.";
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
									   PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// container for comboboxes, snap to top of the panel, auto adapt width
		JPanel parameters = new JPanel(new GridBagLayout());
		// Shared constraints: each component stretches horizontally with a 5 pixel top gap, and
		// gridwidth switches between RELATIVE and REMAINDER so that a label and its combo box
		// share a row.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(5, 0, 0, 0);
		// The groups are stored in fields here so that later validation and getOperator see the
		// same columns the UI was built for.
		numericalColumns = getNumericalColumnsWithMissing(selectedColumns, currentExampleSet, statistics);
		nominalColumns = getNominalColumnsWithMissing(selectedColumns, currentExampleSet, statistics);
		dateColumns = getDateColumnsWithMissing(selectedColumns, currentExampleSet, statistics);

		if (numericalColumns.size() > 0) {
			JLabel numericalMissingLabel = new JLabel("Numerical missings:");
			c.gridwidth = GridBagConstraints.RELATIVE;
			parameters.add(numericalMissingLabel, c);
			// The anonymous subclass only adds 4 pixels to the preferred height; the nominal and
			// date combo boxes follow the same pattern.
			numericalMissingTreatment = new JComboBox<NumericalReplacements>(NumericalReplacements.values()) {
				/** If you update this, all serialized versions of this class become invalid. */
				private static final long serialVersionUID = 5647966033140993969L;

				@Override
				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
				}
			};
			c.gridwidth = GridBagConstraints.REMAINDER;
			parameters.add(numericalMissingTreatment, c);
			numericalMissingValue = new FilterTextField(10);
			numericalMissingValue.setText("");
			numericalMissingValue.setToolTipText("Replace missing values with the number entered in this field.");
			SwingTools.setPrompt("Use this value instead", numericalMissingValue);
			// Revalidates on every key release; Enter triggers apply only when the entry is valid,
			// so an unparsable number cannot be applied from the keyboard.
			numericalMissingValue.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					boolean entryValid = setApplyEnabledIfValid();
					if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
						applyButton.doClick();
					}
				}
			});
			// Wraps the field with a clear action whose callback also revalidates, so clearing the
			// text disables apply while a specific value is required.
			TextFieldWithAction numericalMissingActionField = ClearFieldAction.generateClearActionField(numericalMissingValue,
					ReplaceMissingTransformation.this::setApplyEnabledIfValid);
			c.gridwidth = GridBagConstraints.REMAINDER;
			parameters.add(numericalMissingActionField, c);
			// Hidden at first because the initial selection, AVERAGE, needs no value; the listener
			// below shows it only for SPECIFIC_VALUE and then revalidates.
			numericalMissingActionField.setVisible(false);
			numericalMissingTreatment.addActionListener(e -> {
				numericalMissingActionField.setVisible(NumericalReplacements.SPECIFIC_VALUE.equals(numericalMissingTreatment.getSelectedItem()));
				setApplyEnabledIfValid();
			});

			// Scans the whole selection for a numerical column whose infinite count is a number
			// above zero; NaN counts are ignored, and the loop stops at the first match.
			boolean anyNumericalWithInfinites = false;
			for (SelectedColumn selectedColumn : selectedColumns) {
				if (Ontology.ATTRIBUTE_VALUE_TYPE.isA(selectedColumn.getValueType(), Ontology.NUMERICAL)) {
					double infiniteNess = statistics.getQualityMeasurementsHandler()
							.getInfinite(currentExampleSet.getAttributes().get(selectedColumn.getAttributeName()));
					if (!Double.isNaN(infiniteNess) && infiniteNess > 0) {
						anyNumericalWithInfinites = true;
						break;
					}
				}
			}
			if (anyNumericalWithInfinites) {
				// Checked by default, so infinities in the numerical group are replaced unless the
				// user unticks the box.
				infiniteAsMissing = new JCheckBox("Treat infinite values as missing?", true);
				c.gridwidth = GridBagConstraints.REMAINDER;
				parameters.add(infiniteAsMissing, c);
			}
		}

		if (nominalColumns.size() > 0) {
			// A 5 pixel strut separates this section from the numerical one, and it is added only
			// when that section exists.
			if (numericalColumns.size() > 0) {
				c.gridwidth = GridBagConstraints.REMAINDER;
				parameters.add(Box.createVerticalStrut(5), c);
			}
			JLabel nominalMissingLabel = new JLabel("Nominal missings:");
			c.gridwidth = GridBagConstraints.RELATIVE;
			parameters.add(nominalMissingLabel, c);
			nominalMissingTreatment = new JComboBox<NominalReplacements>(NominalReplacements.values()) {
				/** If you update this, all serialized versions of this class become invalid. */
				private static final long serialVersionUID = -8793712765981169572L;

				@Override
				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
				}
			};
			c.gridwidth = GridBagConstraints.REMAINDER;
			parameters.add(nominalMissingTreatment, c);
			nominalMissingValue = new FilterTextField(10);
			nominalMissingValue.setText("");
			nominalMissingValue.setToolTipText("Replace missing values with the nominal value entered in this field.");
			SwingTools.setPrompt("Use this value instead", nominalMissingValue);
			SwingTools.setPrompt("Use this value instead", nominalMissingValue);
			// Same validation wiring as the numerical field, but here any non-empty text counts as
			// valid.
			nominalMissingValue.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					boolean entryValid = setApplyEnabledIfValid();
					if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
						applyButton.doClick();
					}
				}
			});
			TextFieldWithAction nominalMissingActionField = ClearFieldAction.generateClearActionField(nominalMissingValue,
					ReplaceMissingTransformation.this::setApplyEnabledIfValid);
			c.gridwidth = GridBagConstraints.REMAINDER;
			parameters.add(nominalMissingActionField, c);
			nominalMissingActionField.setVisible(false);
			nominalMissingTreatment.addActionListener(e -> {
				nominalMissingActionField.setVisible(NominalReplacements.SPECIFIC_VALUE.equals(nominalMissingTreatment.getSelectedItem()));
				setApplyEnabledIfValid();
			});
		}

		if (dateColumns.size() > 0) {
			// The strut is added only when an earlier section was built above this one.
			if (numericalColumns.size() > 0 || nominalColumns.size() > 0) {
				c.gridwidth = GridBagConstraints.REMAINDER;
				parameters.add(Box.createVerticalStrut(5), c);
			}
			JLabel dateMissingLabel = new JLabel("Date missings:");
			c.gridwidth = GridBagConstraints.RELATIVE;
			parameters.add(dateMissingLabel, c);
			dateMissingTreatment = new JComboBox<DateReplacements>(DateReplacements.values()) {
				/** If you update this, all serialized versions of this class become invalid. */
				private static final long serialVersionUID = -5874076224010514021L;

				@Override
				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
				}
			};
			c.gridwidth = GridBagConstraints.REMAINDER;
			parameters.add(dateMissingTreatment, c);
			dateMissingValue = new FilterTextField(10) ;
			dateMissingValue.setText("");
			dateMissingValue.setToolTipText("Replace missing values with this date. Use the format 'MM/dd/yyyy hh.mm a' for date times (e.g. '08/19/1977 09.00 am').  Use the format 'MM/dd/yyyy' for dates (e.g. '08/19/1977').  Use 'hh.mm a' for times (e.g. '12.37 pm').");
			SwingTools.setPrompt("Use this value instead", dateMissingValue);
			dateMissingValue.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					boolean entryValid = setApplyEnabledIfValid();
					if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
						applyButton.doClick();
					}
				}
			});
			TextFieldWithAction dateMissingActionField = ClearFieldAction.generateClearActionField(dateMissingValue,
					ReplaceMissingTransformation.this::setApplyEnabledIfValid);
			c.gridwidth = GridBagConstraints.REMAINDER;
			parameters.add(dateMissingActionField, c);
			// Hidden while the default first-date treatment is selected, since that treatment
			// needs no value.
			dateMissingActionField.setVisible(false);
			dateMissingTreatment.addActionListener(e -> {
				dateMissingActionField.setVisible(DateReplacements.SPECIFIC_VALUE.equals(dateMissingTreatment.getSelectedItem()));
				setApplyEnabledIfValid();
			});
		}

		// Adds the assembled container to the caller's panel with the caller's constraints, then
		// sets the initial apply state; the default selections need no specific value, so apply
		// starts enabled.
		parameterPanel.add(parameters, parameterC);
		setApplyEnabledIfValid();
	}

	/**
	 * Checks only the groups that have a section, and returns the result so the key listeners can
	 * decide whether Enter applies.
	 */
	private boolean setApplyEnabledIfValid() {
		boolean entryValid = isEntryValid(numericalColumns.size() > 0, nominalColumns.size() > 0, dateColumns.size() > 0);
		setApplyButtonEnabled(entryValid);
		return entryValid;
	}

	/**
	 * The numerical value must parse as a number; the other values are only checked for emptiness.
	 * A check applies only to types that have a section. The date branch returns directly because
	 * it is the last check.
	 */
	private boolean isEntryValid(boolean numericalCheck, boolean nominalCheck, boolean dateCheck) {
		// Example: SPECIFIC_VALUE with the text "2.5" or "1e3" parses and passes, while "2,5"
		// fails inside isNumber and disables apply. A failure in an earlier branch returns before
		// later types are checked.
		if (numericalCheck && NumericalReplacements.SPECIFIC_VALUE.equals(numericalMissingTreatment.getSelectedItem()) &&
				(numericalMissingValue.getText() == null || !isNumber(numericalMissingValue.getText()))) {
			return false;
		} else if (nominalCheck && NominalReplacements.SPECIFIC_VALUE.equals(nominalMissingTreatment.getSelectedItem()) &&
				(nominalMissingValue.getText() == null || nominalMissingValue.getText().length() == 0)) {
			return false;
		} else if (dateCheck) {
			return !DateReplacements.SPECIFIC_VALUE.equals(dateMissingTreatment.getSelectedItem()) ||
					(dateMissingValue.getText() != null && dateMissingValue.getText().length() != 0);
		} else {
			return true;
		}
	}

	/**
	 * Accepts any text that Double.parseDouble accepts, including exponent forms such as "1e3"; a
	 * NumberFormatException yields false.
	 */
	private static boolean isNumber(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
											  PreparationStatistics currentStatistics) throws OperatorCreationException {

		// Infinity replacement needs a numerical group, a created checkbox, and that box ticked.
		boolean shouldReplaceInfinite = numericalColumns.size() > 0 && infiniteAsMissing != null && infiniteAsMissing.isSelected();

		// Each fallback applies when its group's section was never built, so the selector field is
		// still null.
		NumericalReplacements numericalReplacement = NumericalReplacements.AVERAGE;
		if (numericalMissingTreatment != null) {
			numericalReplacement = (NumericalReplacements) numericalMissingTreatment.getSelectedItem();
		}
		// Used only when SPECIFIC_VALUE is chosen, for which validation requires a parseable number.
		double numericalReplacementValue = 0.0;
		if (NumericalReplacements.SPECIFIC_VALUE.equals(numericalReplacement) && numericalMissingValue != null
				&& isNumber(numericalMissingValue.getText())) {
			numericalReplacementValue = Double.parseDouble(numericalMissingValue.getText());
		}

		NominalReplacements nominalReplacement = NominalReplacements.MODE;
		if (nominalMissingTreatment != null) {
			nominalReplacement = (NominalReplacements) nominalMissingTreatment.getSelectedItem();
		}
		// Used only with SPECIFIC_VALUE; an absent or empty field yields the literal "MISSING".
		String nominalReplacementValue = "MISSING";
		if (nominalMissingValue != null && nominalMissingValue.getText().length() > 0) {
			nominalReplacementValue = nominalMissingValue.getText();
		}

		DateReplacements dateReplacement = DateReplacements.MINIMUM;
		if (dateMissingTreatment != null) {
			dateReplacement = (DateReplacements) dateMissingTreatment.getSelectedItem();
		}
		// Stays null when the field is absent or empty; the static builder passes it on only for
		// SPECIFIC_VALUE, and validation requires that value to be non-empty.
		String dateReplacementValue = null;
		if (dateMissingValue != null && dateMissingValue.getText().length() > 0) {
			dateReplacementValue = dateMissingValue.getText();
		}

		// Delegates using the groups stored by addParameterComponents, while the full selection is
		// used for the statistics update list.
		return getOperator(getName(), selectedColumns, numericalColumns, nominalColumns, dateColumns,
				shouldReplaceInfinite, numericalReplacement, numericalReplacementValue,
				nominalReplacement, nominalReplacementValue, dateReplacement, dateReplacementValue);
	}

	/**
	 * Builds the chain without any UI state, so callers can create the operator directly from
	 * chosen treatments. lastPort holds the output to which the next operator is attached: each
	 * added operator is connected from it and then becomes it. Example: numerical and date groups
	 * with replaceInfinite true give source, positive infinity, negative infinity, numerical,
	 * date, sink. With all groups empty, the chain's source connects straight to its sink.
	 */
	public static SimpleDataPathOperator getOperator(String name, List<SelectedColumn> selectedColumns,
													 List<SelectedColumn> numericalColumns,
													 List<SelectedColumn> nominalColumns,
													 List<SelectedColumn> dateColumns,
													 boolean replaceInfinite,
													 NumericalReplacements numericalType,
													 double numericalReplacementValue,
													 NominalReplacements nominalType,
													 String nominalValue,
													 DateReplacements dateType,
													 String dateValue) throws OperatorCreationException {

		// we use a dummy process to get an operator chain
		com.solrevex.Process dummyProcess = new com.solrevex.Process();
		ProcessRootOperator dummyProcessRoot = dummyProcess.getRootOperator();
		OperatorChain missingValuesChain = (OperatorChain) OperatorService.createOperator(SimpleOperatorChain.class);
		dummyProcessRoot.getSubprocess(0).addOperator(missingValuesChain);
		// The wiring starts at the chain's first inner source, which carries the data entering the
		// chain.
		OutputPort lastPort = missingValuesChain.getSubprocess(0).getInnerSources().getPortByIndex(0);

		if (numericalColumns.size() > 0) {
			// Infinities become missing before numerical replenishment runs, so the numerical
			// treatment fills them in the same chain; each sign needs its own operator.
			if (replaceInfinite) {
				Operator positiveInfinityOp = OperatorService.createOperator(InfiniteValueReplenishment.class);
				AttributeSelectionHelper.setAttributeSelectionParameters(positiveInfinityOp, numericalColumns);
				positiveInfinityOp.setParameter("replenish_what", "positive_infinity");
				positiveInfinityOp.setParameter("default", "missing");
				missingValuesChain.getSubprocess(0).addOperator(positiveInfinityOp);
				lastPort.connectTo(positiveInfinityOp.getInputPorts().getPortByIndex(0));
				lastPort = positiveInfinityOp.getOutputPorts().getPortByIndex(0);

				Operator negativeInfinityOp = OperatorService.createOperator(InfiniteValueReplenishment.class);
				AttributeSelectionHelper.setAttributeSelectionParameters(negativeInfinityOp, numericalColumns);
				negativeInfinityOp.setParameter("replenish_what", "negative_infinity");
				negativeInfinityOp.setParameter("default", "missing");
				missingValuesChain.getSubprocess(0).addOperator(negativeInfinityOp);
				lastPort.connectTo(negativeInfinityOp.getInputPorts().getPortByIndex(0));
				lastPort = negativeInfinityOp.getOutputPorts().getPortByIndex(0);
			}

			Operator numericalMissing = OperatorService.createOperator(MissingValueReplenishment.class);
			// Each replenishment operator is limited to its own group's columns, so the three
			// treatments never touch each other's columns.
			AttributeSelectionHelper.setAttributeSelectionParameters(numericalMissing, numericalColumns);
			numericalMissing.setParameter("default", numericalType.getRmCoreName());
			if (NumericalReplacements.SPECIFIC_VALUE.equals(numericalType)) {
				// The value is formatted with Double.toString, so a 3 entered as "3" is passed as
				// "3.0".
				numericalMissing.setParameter("replenishment_value", Double.toString(numericalReplacementValue));
			}
			missingValuesChain.getSubprocess(0).addOperator(numericalMissing);
			lastPort.connectTo(numericalMissing.getInputPorts().getPortByIndex(0));
			lastPort = numericalMissing.getOutputPorts().getPortByIndex(0);
		}

		if (nominalColumns.size() > 0) {
			Operator nominalMissing = OperatorService.createOperator(MissingValueReplenishment.class);
			AttributeSelectionHelper.setAttributeSelectionParameters(nominalMissing, nominalColumns);
			nominalMissing.setParameter("default", nominalType.getRmCoreName());
			if (NominalReplacements.SPECIFIC_VALUE.equals(nominalType)) {
				nominalMissing.setParameter("replenishment_value", nominalValue);
			}
			missingValuesChain.getSubprocess(0).addOperator(nominalMissing);
			lastPort.connectTo(nominalMissing.getInputPorts().getPortByIndex(0));
			lastPort = nominalMissing.getOutputPorts().getPortByIndex(0);
		}

		if (dateColumns.size() > 0) {
			Operator dateMissing = OperatorService.createOperator(MissingValueReplenishment.class);
			AttributeSelectionHelper.setAttributeSelectionParameters(dateMissing, dateColumns);
			dateMissing.setParameter("default", dateType.getRmCoreName());
			if (DateReplacements.SPECIFIC_VALUE.equals(dateType)) {
				dateMissing.setParameter("replenishment_value", dateValue);
			}
			missingValuesChain.getSubprocess(0).addOperator(dateMissing);
			lastPort.connectTo(dateMissing.getInputPorts().getPortByIndex(0));
			lastPort = dateMissing.getOutputPorts().getPortByIndex(0);
		}

		// Closes the chain: the last operator's output, or the source itself when nothing was
		// added, feeds the chain's first inner sink.
		lastPort.connectTo(missingValuesChain.getSubprocess(0).getInnerSinks().getPortByIndex(0));

		// Records the infinity flag and all three type names, including defaults for groups that
		// have no columns.
		List<UsageStatisticsEntry> usageStats = new LinkedList<>();
		usageStats.add(new UsageStatisticsEntry("replace_infinite", Boolean.toString(replaceInfinite)));
		usageStats.add(new UsageStatisticsEntry("numerical_replacement_type", numericalType.name()));
		usageStats.add(new UsageStatisticsEntry("nominal_replacement_type", nominalType.name()));
		usageStats.add(new UsageStatisticsEntry("date_replacement_type", dateType.name()));

		// Wraps the chain with its input and output port names and the selection's attributes for
		// the statistics update.
		return new SimpleDataPathOperator(name, missingValuesChain, "Replace Missing Values",
				"in 1", "out 1", true,
				SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns),
				usageStats);
	}

	/**
	 * These wrappers differ only in the value type they pass to the shared filter below.
	 */
	private List<SelectedColumn> getNominalColumnsWithMissing(List<SelectedColumn> selectedColumns,
															  ExampleSet exampleSet, PreparationStatistics statistics) {
		return getColumnsWithMissingAndValueType(selectedColumns, exampleSet, statistics, Ontology.NOMINAL);
	}

	private List<SelectedColumn> getNumericalColumnsWithMissing(List<SelectedColumn> selectedColumns,
																ExampleSet exampleSet, PreparationStatistics statistics) {
		return getColumnsWithMissingAndValueType(selectedColumns, exampleSet, statistics, Ontology.NUMERICAL);
	}

	private List<SelectedColumn> getDateColumnsWithMissing(List<SelectedColumn> selectedColumns,
														   ExampleSet exampleSet, PreparationStatistics statistics) {
		return getColumnsWithMissingAndValueType(selectedColumns, exampleSet, statistics, Ontology.DATE_TIME);
	}

	/**
	 * Keeps selection order and adds each column at most once. A column qualifies when its
	 * attribute exists, passes the Ontology isA test for valueType, and the statistics show a
	 * missing count above zero or, failing that, an infinite count above zero; NaN counts as none.
	 * Example: a numerical column with 0 missing and 4 infinite values is included.
	 */
	private List<SelectedColumn> getColumnsWithMissingAndValueType(List<SelectedColumn> selectedColumns,
																   ExampleSet exampleSet, PreparationStatistics statistics,
																   int valueType) {
		List<SelectedColumn> result = new LinkedList<>();
		for (SelectedColumn selectedColumn : selectedColumns) {
			// A name that is not among the example set's attributes gives null, and that column is
			// skipped.
			Attribute attribute = exampleSet.getAttributes().get(selectedColumn.getAttributeName());
			if (attribute != null && Ontology.ATTRIBUTE_VALUE_TYPE.isA(attribute.getValueType(), valueType)) {
				double missing = statistics.getQualityMeasurementsHandler().getMissing(attribute);
				if (!Double.isNaN(missing) && missing > 0) {
					result.add(selectedColumn);
				} else {
					double infinite = statistics.getQualityMeasurementsHandler().getInfinite(attribute);
					if (!Double.isNaN(infinite) && infinite > 0) {
						result.add(selectedColumn);
					}
				}
			}
		}
		return result;
	}

}
