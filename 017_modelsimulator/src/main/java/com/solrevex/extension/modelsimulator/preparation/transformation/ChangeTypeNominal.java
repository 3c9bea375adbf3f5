/*
 * Shows a Swing panel that lets the user choose how selected nominal columns are parsed, either as
 * numbers or as dates, and then builds the operator that performs the conversion. The first combo
 * box switches which of two parameter sub-panels is visible. After every change, checkIfValid
 * reports to the owning ChangeTypeTransformation whether its apply button may be enabled.
 * createTransformationOperator reads the widgets only when it is called, so the operator reflects
 * whatever the user has entered at that moment. Numbers are parsed by a single
 * NominalNumbers2Numerical operator, while dates are parsed by a loop_attributes chain that runs
 * Nominal2Date once per selected attribute.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.preparation.AttributeSelectionHelper;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.ui.ClearFieldAction;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.SimpleHelpDialog;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.concurrency.internal.ParallelOperatorChain;
import com.solrevex.operator.preprocessing.filter.Nominal2Date;
import com.solrevex.operator.preprocessing.filter.NominalNumbers2Numerical;
import com.solrevex.tools.OperatorService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Part of a {@link ChangeTypeTransformation} which deals with attributes that are nominal, either
 * trying to parse them as numerical or date attributes.
 *
 *
 */
public class ChangeTypeNominal extends JPanel {

	private static final long serialVersionUID = 5609836203496330495L;

	/**
	 * Choices in the first combo box. toString supplies the visible label, and the constant itself
	 * selects the branch in the selection listener, in checkIfValid and in
	 * createTransformationOperator.
	 */
	public enum NominalTransformation {
		TO_NUMBERS("Change to number"), TO_DATES("Change to date");

		private String name;

		private NominalTransformation(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Target kind for date parsing. createTransformationOperator maps DATE, TIME and DATE_TIME to
	 * the date_type strings "0", "1" and "2", and also records the constant's name() in the usage
	 * statistics.
	 */
	public enum DateFormat {
		DATE("date"), TIME("time"), DATE_TIME("date and time");

		private String name;

		private DateFormat(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Owner whose setApplyButtonEnabled is called every time checkIfValid runs, so the owner's
	 * apply button tracks this panel's state.
	 */
	private ChangeTypeTransformation changeTypeTransformation;

	private JComboBox<NominalTransformation> nominalTransformations;

	private JTextField decimalCharacter;

	private JTextField groupingCharacter;

	private JComboBox<DateFormat> targetDateFormatType;

	private JTextField dateFormatField;

	/**
	 * The whole UI is built here, and initGUI ends with checkIfValid, so the owner must already
	 * accept setApplyButtonEnabled calls while this constructor runs.
	 */
	ChangeTypeNominal(ChangeTypeTransformation changeTypeTransformation) {
		this.changeTypeTransformation = changeTypeTransformation;
		initGUI();
	}

	private void initGUI() {
		// general layout
		setLayout(new GridBagLayout());
		// Shared constraints for the stacked rows of this panel: gridwidth REMAINDER gives each
		// added component a full-width row of its own.
		GridBagConstraints parameterC = new GridBagConstraints();
		parameterC.fill = GridBagConstraints.BOTH;
		parameterC.weightx = 1;
		parameterC.weighty = 0;
		parameterC.anchor = GridBagConstraints.NORTHWEST;
		parameterC.gridwidth = GridBagConstraints.REMAINDER;
		parameterC.insets = new Insets(5, 0, 0, 0);

		// combo box for selecting the nominal transformation
		nominalTransformations = new JComboBox<NominalTransformation>(NominalTransformation.values()) {

			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize() {
				// Makes the combo box 4 pixels taller than its default preferred height and keeps
				// its default width.
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
			}
		};
		add(nominalTransformations, parameterC);

		// number parsing parameter panel
		JPanel numberParsingParameters = new JPanel(new GridBagLayout());
		GridBagConstraints numberC = new GridBagConstraints();
		numberC.fill = GridBagConstraints.BOTH;
		numberC.weighty = 0;
		numberC.anchor = GridBagConstraints.NORTHWEST;
		numberC.insets = new Insets(0, 0, 0, 0);
		
		// decimal character
		numberC.weightx = 0;
		// RELATIVE puts the label in the next-to-last cell, so the text field added next with
		// REMAINDER completes the same row.
		numberC.gridwidth = GridBagConstraints.RELATIVE;
		numberParsingParameters.add(new JLabel("Decimal character: "), numberC);
		decimalCharacter = new JTextField(1) {

			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 6);
			}
		};
		// Default decimal character. getDecimalCharacter passes the field text unchanged as the
		// decimal_character parameter.
		decimalCharacter.setText(".");
		numberC.weightx = 1;
		numberC.gridwidth = GridBagConstraints.REMAINDER;
		numberParsingParameters.add(decimalCharacter, numberC);
		numberParsingParameters.add(Box.createVerticalStrut(5), numberC);
		
		// grouping character
		numberC.weightx = 0;
		numberC.gridwidth = GridBagConstraints.RELATIVE;
		numberParsingParameters.add(new JLabel("Grouping character: "), numberC);
		groupingCharacter = new JTextField(1) {

			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 6);
			}
		};
		// Default grouping character. It takes effect because grouped_digits is always set to
		// "true" when the operator is built.
		groupingCharacter.setText(",");
		numberC.weightx = 1;
		numberC.gridwidth = GridBagConstraints.REMAINDER;
		numberParsingParameters.add(groupingCharacter, numberC);
		
		add(numberParsingParameters, parameterC);

		// date parsing parameter panel
		JPanel dateParsingParameters = new JPanel(new GridBagLayout());
		GridBagConstraints dateC = new GridBagConstraints();
		dateC.fill = GridBagConstraints.BOTH;
		dateC.weighty = 0;
		dateC.anchor = GridBagConstraints.NORTHWEST;
		dateC.insets = new Insets(0, 0, 0, 0);
		
		// target type
		targetDateFormatType = new JComboBox<DateFormat>(DateFormat.values()) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
			}
			
		};
		dateC.weightx = 1;
		dateC.gridwidth = GridBagConstraints.REMAINDER;
		dateParsingParameters.add(targetDateFormatType, dateC);
		dateParsingParameters.add(Box.createVerticalStrut(5), dateC);
		
		// textfield for date format
		dateFormatField = new JTextField(12);
		dateFormatField.setToolTipText("Enter the date format, e.g. MM/dd/YYYY if your dates look like 08/19/2018.");
		SwingTools.setPrompt("Date format", dateFormatField);
		// The wrapping field is the one placed in the layout. The listener and getDateFormat still
		// work on the inner dateFormatField.
		TextFieldWithAction dateFormatActionField = ClearFieldAction.generateClearActionField(dateFormatField);
		// Every insert, removal or attribute change reruns checkIfValid, so the apply button
		// follows whether the format field is empty.
		dateFormatField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkIfValid();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkIfValid();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				checkIfValid();
			}
		});
		// A gridwidth of 1 lets the format field, a 5 pixel strut and the info button (which ends
		// with REMAINDER) share a single row.
		dateC.gridwidth = 1;
		dateC.weightx = 1;
		dateParsingParameters.add(dateFormatActionField, dateC);
		dateC.weightx = 0;
		dateParsingParameters.add(Box.createHorizontalStrut(5), dateC);
		
		// help button
		class InfoAction extends IconAction {

			private static final long serialVersionUID = -3601547016631742935L;

			/**
			 * Creates a new instance of {@link InfoAction}.
			 *
			 */
			InfoAction() {
				// The action has no text label, only icons for its normal, highlighted, disabled
				// and white states.
				super(null, "information_icon_16.png", "information_highlight_icon_16.png", "information_disabled_icon_16.png", "information_white_icon_16.png");
				putValue(Action.SHORT_DESCRIPTION, "Shows information about how to write date formats.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens a 600 by 400 help dialog, given the resource name date_format_help.html,
				// and centres it on the main application frame.
				SimpleHelpDialog helpDialog = new SimpleHelpDialog(PluginInitModelSimulator.getMainApplicationFrame(), "date_format_help.html");
				helpDialog.setSize(600,400);
				helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
				helpDialog.setVisible(true);
			}			
		}
		WebButton infoButton = new WebButton(new InfoAction());
		dateC.weightx = 0;
		dateC.gridwidth = GridBagConstraints.REMAINDER;
		dateParsingParameters.add(infoButton, dateC);
		
		add(dateParsingParameters, parameterC);
		
		// initially hide the date parsing panel
		dateParsingParameters.setVisible(false);
		
		// Swaps which sub-panel is visible to match the selection, then rechecks validity, because
		// the apply rule differs between the two modes. A null selection changes nothing.
		nominalTransformations.addActionListener(e -> {
			NominalTransformation transformation = (NominalTransformation) nominalTransformations.getSelectedItem();
			if(transformation != null) {
				switch (transformation) {
				case TO_NUMBERS:
					dateParsingParameters.setVisible(false);
					numberParsingParameters.setVisible(true);
					break;
				case TO_DATES:
					dateParsingParameters.setVisible(true);
					numberParsingParameters.setVisible(false);
					break;
				default:
					break;
				}
				checkIfValid();
			}
		});
		
		// Initial check for the default TO_NUMBERS selection, which always enables the apply
		// button.
		checkIfValid();
	}

	/**
	 * Builds the operator for the currently selected mode, or returns null for any unhandled mode.
	 * In both branches AttributeSelectionHelper sets the attribute-selection parameters from
	 * selectedColumns and returns text that is appended to the note.
	 */
	SimpleDataPathOperator createTransformationOperator(List<SelectedColumn> selectedColumns)
			throws OperatorCreationException {
		NominalTransformation nominalTransformation = getNominalTransformation();
		switch (nominalTransformation) {
		case TO_NUMBERS:
			// create whole data path operator(s)
			StringBuilder noteBuilder = new StringBuilder("Parse numbers in ");
			Operator nominalTransformationOperator = OperatorService.createOperator(NominalNumbers2Numerical.class);
			// set parameters
			nominalTransformationOperator.setParameter("decimal_character", getDecimalCharacter());
			// The last two parameters are fixed strings that do not depend on the UI.
			nominalTransformationOperator.setParameter("grouped_digits", "true");
			nominalTransformationOperator.setParameter("grouping_character", getGroupingCharacter());
			nominalTransformationOperator.setParameter("unparsable_value_handling", "2");
			String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(nominalTransformationOperator,
					selectedColumns);
			noteBuilder.append(noteString);
			List<UsageStatisticsEntry> usageStats = new LinkedList<UsageStatisticsEntry>();
			usageStats.add(new UsageStatisticsEntry("type", "nominal_to_numerical"));
			return new SimpleDataPathOperator("Change to Numbers", nominalTransformationOperator, noteBuilder.toString(),
					SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns), usageStats);
		case TO_DATES:
			// create whole data path operator(s)
			noteBuilder = new StringBuilder("Parse dates in ");
			// The cast relies on the operator created for "concurrency:loop_attributes" being a
			// ParallelOperatorChain; if it is not, a ClassCastException is thrown.
			ParallelOperatorChain loopAttributesOp = (ParallelOperatorChain) OperatorService.createOperator(
					OperatorService.getOperatorDescription("concurrency:loop_attributes"));
			noteString = AttributeSelectionHelper.setAttributeSelectionParameters(loopAttributesOp, selectedColumns);
			noteBuilder.append(noteString);
			loopAttributesOp.setParameter("reuse_results", "true");
			Operator nominal2date = OperatorService.createOperator(Nominal2Date.class);
			// The attribute name is the expression %{loop_attribute}, so the inner conversion
			// works on the attribute supplied by each loop iteration rather than on one fixed
			// column.
			nominal2date.setParameter("attribute_name", "%{loop_attribute}");
			DateFormat dateFormatType = getDateFormatType();
			// Maps the selected DateFormat to the date_type string, for example TIME gives "1".
			switch (dateFormatType) {
			case DATE:
				nominal2date.setParameter("date_type", "0");
				break;
			case TIME:
				nominal2date.setParameter("date_type", "1");
				break;
			case DATE_TIME:
				nominal2date.setParameter("date_type", "2");
				break;
			default:
				break;
			}
			// The format text is passed unchanged. In this mode checkIfValid keeps the apply
			// button disabled while the text is empty.
			nominal2date.setParameter("date_format", getDateFormat());
			// Wires inner source 0 into Nominal2Date's input and its output into inner sink 0, so
			// each iteration's data passes through the conversion and comes back out of the
			// subprocess.
			loopAttributesOp.getSubprocess(0).addOperator(nominal2date);
			loopAttributesOp.getSubprocess(0).getInnerSources().getPortByIndex(0)
					.connectTo(nominal2date.getInputPorts().getPortByIndex(0));
			nominal2date.getOutputPorts().getPortByIndex(0)
					.connectTo(loopAttributesOp.getSubprocess(0).getInnerSinks().getPortByIndex(0));
			usageStats = new LinkedList<UsageStatisticsEntry>();
			usageStats.add(new UsageStatisticsEntry("type", "nominal_to_date"));
			usageStats.add(new UsageStatisticsEntry("date_type", dateFormatType.name()));
			// Unlike the number branch, this one names the chain's ports "input 1" and "output 1"
			// explicitly and passes an extra true flag.
			return new SimpleDataPathOperator("Change to Dates", loopAttributesOp, noteBuilder.toString(),
					"input 1", "output 1", true,
					SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns),
					usageStats);
		default:
			return null;
		}
	}

	private NominalTransformation getNominalTransformation() {
		return (NominalTransformation) nominalTransformations.getSelectedItem();
	}

	private String getDecimalCharacter() {
		return decimalCharacter.getText();
	}

	private String getGroupingCharacter() {
		return groupingCharacter.getText();
	}

	private String getDateFormat() {
		return dateFormatField.getText();
	}

	private DateFormat getDateFormatType() {
		return (DateFormat) targetDateFormatType.getSelectedItem();
	}

	/**
	 * Enables apply whenever the mode is TO_NUMBERS. For TO_DATES it enables apply only if the
	 * format field has text: "MM/dd/yyyy" enables it, "" disables it. A null selection leaves the
	 * button as it is.
	 */
	private void checkIfValid() {
		NominalTransformation transformation = (NominalTransformation) nominalTransformations.getSelectedItem();
		if (transformation != null) {
			switch(transformation) {
			case TO_NUMBERS:
				changeTypeTransformation.setApplyButtonEnabled(true);
				break;
			case TO_DATES:
				changeTypeTransformation.setApplyButtonEnabled(!dateFormatField.getText().isEmpty());
				break;
			default:
				break;
			}
		}		
	}
	
}
