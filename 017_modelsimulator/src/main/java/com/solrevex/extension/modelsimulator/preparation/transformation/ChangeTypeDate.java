/*
 * Shows a Swing panel for converting date columns either to numbers (a time unit measured relative
 * to a reference point) or to categories (using a date format string), and builds the matching
 * process fragment. initGUI creates the mode combo box and two option sub-panels, and shows only
 * the sub-panel for the selected mode. checkIfValid turns the parent's apply button on or off
 * through the ChangeTypeTransformation given to the constructor, and runs on every mode change and
 * every format edit. When createTransformationOperator is called, it reads the current widget
 * state and wraps a Date2Nominal or Date2Numerical operator in a loop-attributes chain over the
 * selected columns.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.extension.concurrency.operator.process_control.loops.LoopAttributesOperator;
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
import com.solrevex.operator.preprocessing.filter.AbstractDateDataProcessing;
import com.solrevex.operator.preprocessing.filter.Date2Nominal;
import com.solrevex.operator.preprocessing.filter.Date2Numerical;
import com.solrevex.tools.OperatorService;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ChangeTypeDate extends JPanel {

	private static final long serialVersionUID = -5257310394760960111L;

	/**
	 * Declaration order matters: the combo box selects the first constant, TO_NUMBERS, on
	 * creation, which matches the number panel being the visible one when initGUI finishes.
	 */
	public enum DateTransformation {

		TO_NUMBERS("Change to number"),
		TO_NOMINALS("Change to category");

		/**
		 * The combo box shows each item through toString, so this text is what the user sees.
		 */
		private String name;

		DateTransformation(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * checkIfValid uses this at the end of initGUI, so it must be non-null when the constructor
	 * runs.
	 */
	private ChangeTypeTransformation changeTypeTransformation;
	private JComboBox<DateTransformation> dateTransformations;
	private JTextField dateFormatField;
	/**
	 * Its selected index does three jobs: it indexes TIME_UNITS and RELATIVE_TO_MODES, and it is
	 * passed as the time_unit parameter value.
	 */
	private JComboBox<String> timeUnitBox;
	/**
	 * Its items always come from the RELATIVE_TO_MODES row for the currently selected time unit.
	 */
	private JComboBox<String> relativeToBox;

	ChangeTypeDate(ChangeTypeTransformation changeTypeTransformation) {
		this.changeTypeTransformation = changeTypeTransformation;
		initGUI();
	}

	private void initGUI() {
		setLayout(new GridBagLayout());

		// select type of parsing

		GridBagConstraints parameterC = new GridBagConstraints();
		parameterC.fill = GridBagConstraints.BOTH;
		parameterC.weightx = 1.0;
		parameterC.weighty = 0.0;
		parameterC.anchor = GridBagConstraints.NORTHWEST;
		parameterC.gridwidth = GridBagConstraints.REMAINDER;
		parameterC.insets = new Insets(5, 0, 0, 0);

		dateTransformations = new JComboBox<DateTransformation>(DateTransformation.values()) {
			private static final long serialVersionUID = 4852668075919147311L;

			@Override
			public Dimension getPreferredSize() {
				// Keeps the natural width and adds 4 pixels of height.
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 4);
			}
		};
		add(dateTransformations, parameterC);

		// config for date parsing

		JPanel dateParsingParameters = new JPanel(new GridBagLayout());

		GridBagConstraints dateC = new GridBagConstraints();
		dateC.fill = GridBagConstraints.BOTH;
		dateC.weighty = 0.0;
		dateC.anchor = GridBagConstraints.NORTHWEST;
		dateC.insets = new Insets(0, 0, 0, 0);

		// The text is passed unchanged as the date_format parameter, and an empty text disables
		// apply in category mode.
		dateFormatField = new JTextField(12);
		dateFormatField.setToolTipText("Enter the date format, e.g. MM/dd/YYYY if your dates should look like 08/19/2018.");
		SwingTools.setPrompt("Date format", dateFormatField);
		TextFieldWithAction dateFormatActionField = ClearFieldAction.generateClearActionField(dateFormatField);
		// Every insert, remove or attribute change rechecks validity, so the apply button follows
		// the field as the user types or clears it.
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
		dateC.gridwidth = 1;
		dateC.weightx = 1.0;
		dateParsingParameters.add(dateFormatActionField, dateC);

		dateC.weightx = 0.0;
		dateParsingParameters.add(Box.createHorizontalStrut(5), dateC);

		// Each click creates a new 600 by 400 help dialog from the HTML resource and centers it on
		// the main application frame.
		class InfoAction extends IconAction {

			private static final long serialVersionUID = -3601547016631742935L;

			InfoAction() {
				super(null, "information_icon_16.png", "information_highlight_icon_16.png",
						"information_disabled_icon_16.png", "information_white_icon_16.png");
				putValue(AbstractAction.SHORT_DESCRIPTION, "Shows information about how to write date formats.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleHelpDialog helpDialog = new SimpleHelpDialog(
						PluginInitModelSimulator.getMainApplicationFrame(), "date_format_help.html");
				helpDialog.setSize(600, 400);
				helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
				helpDialog.setVisible(true);
			}
		}
		WebButton infoButton = new WebButton(new InfoAction());
		dateC.weightx = 0.0;
		dateC.gridwidth = GridBagConstraints.REMAINDER;
		dateParsingParameters.add(infoButton, dateC);
		add(dateParsingParameters, parameterC);

		// config for number extraction

		JPanel numberParsingParameters = new JPanel(new GridBagLayout());

		GridBagConstraints numberC = new GridBagConstraints();
		numberC.fill = GridBagConstraints.BOTH;
		numberC.weighty = 0.0;
		numberC.anchor = GridBagConstraints.NORTHWEST;
		numberC.insets = new Insets(0, 0, 0, 0);

		JLabel extractLabel = new JLabel("Extract: ");
		numberC.weightx = 0.0;
		numberC.gridwidth = GridBagConstraints.RELATIVE;
		numberParsingParameters.add(extractLabel, numberC);
		// This box gets 6 extra pixels of height, while the mode box above gets 4.
		timeUnitBox = new JComboBox<String>(AbstractDateDataProcessing.TIME_UNITS) {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 6);
			}
		};
		numberC.weightx = 1.0;
		numberC.gridwidth = GridBagConstraints.REMAINDER;
		numberParsingParameters.add(timeUnitBox, numberC);
		numberParsingParameters.add(Box.createVerticalStrut(5), numberC);
		JLabel relativeToLabel = new JLabel("Relative to: ");
		numberC.weightx = 0.0;
		numberC.gridwidth = GridBagConstraints.RELATIVE;
		numberParsingParameters.add(relativeToLabel, numberC);
		// Row 0 matches the time unit box's initial index 0, and the first entry of that row
		// starts out selected.
		relativeToBox = new JComboBox<String>(AbstractDateDataProcessing.RELATIVE_TO_MODES[0]) {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height + 6);
			}
		};
		numberC.weightx = 1.0;
		numberC.gridwidth = GridBagConstraints.REMAINDER;
		numberParsingParameters.add(relativeToBox, numberC);
		// When the unit changes, the reference list is rebuilt from the new unit's row and the
		// default for that unit is selected. For example, choosing the unit at index 2 loads
		// RELATIVE_TO_MODES[2] and selects index RELATIVE_TO_DEFAULTS[2].
		timeUnitBox.addActionListener(e -> {
			relativeToBox.removeAllItems();
			for (String item : AbstractDateDataProcessing.RELATIVE_TO_MODES[timeUnitBox.getSelectedIndex()]) {
				relativeToBox.addItem(item);
			}
			relativeToBox.setSelectedIndex(AbstractDateDataProcessing.RELATIVE_TO_DEFAULTS[timeUnitBox.getSelectedIndex()]);
		});
		add(numberParsingParameters, parameterC);

		// This matches the initial TO_NUMBERS selection, so only the time unit options are visible
		// at start.
		dateParsingParameters.setVisible(false);
		numberParsingParameters.setVisible(true);

		// add listener for settings change

		dateTransformations.addActionListener(e -> {
			DateTransformation transformation = getDateTransformation();
			switch (transformation) {
				case TO_NOMINALS:
					dateParsingParameters.setVisible(true);
					numberParsingParameters.setVisible(false);
					break;
				case TO_NUMBERS:
					dateParsingParameters.setVisible(false);
					numberParsingParameters.setVisible(true);
					break;
			}
			// Switching to category mode with an empty format field disables apply right away.
			checkIfValid();
		});

		// initial state of the apply button

		checkIfValid();
	}

	SimpleDataPathOperator createTransformationOperator(List<SelectedColumn> selectedColumns)
			throws OperatorCreationException {
		DateTransformation dateTransformation = getDateTransformation();

		// Both branches build a loop-attributes chain with reuse_results set to true, and put one
		// converter in its first subprocess. The converter reads the current column through the
		// loop_attribute macro, and its port 0 is wired between the subprocess's first inner
		// source and first inner sink.
		switch (dateTransformation) {
			case TO_NOMINALS:
				StringBuilder noteBuilder = new StringBuilder("Convert dates to nominal for ");
				// Here the loop operator is looked up by its operator key, while the numbers
				// branch creates it by class.
				ParallelOperatorChain loopAttributesOp = (ParallelOperatorChain) OperatorService.createOperator(OperatorService.getOperatorDescription("concurrency:loop_attributes"));
				// The helper writes the column selection into the loop operator and returns text
				// describing that selection. That text ends the note, for example "Convert dates
				// to nominal for " followed by the returned text.
				String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(loopAttributesOp, selectedColumns);
				noteBuilder.append(noteString);
				loopAttributesOp.setParameter("reuse_results", "true");
				Operator date2nominal = OperatorService.createOperator(Date2Nominal.class);
				date2nominal.setParameter("attribute_name", "%{loop_attribute}");
				date2nominal.setParameter("date_format", getDateFormat());
				loopAttributesOp.getSubprocess(0).addOperator(date2nominal);
				// Without these two connections, the data reaching the loop would not flow through
				// the converter and back out.
				loopAttributesOp.getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(date2nominal.getInputPorts().getPortByIndex(0));
				date2nominal.getOutputPorts().getPortByIndex(0).connectTo(loopAttributesOp.getSubprocess(0).getInnerSinks().getPortByIndex(0));

				List<UsageStatisticsEntry> usageStats = new LinkedList<>();
				usageStats.add(new UsageStatisticsEntry("type", "date_to_nominal"));

				return new SimpleDataPathOperator("Change to Nominal", loopAttributesOp,
						noteBuilder.toString(), "input 1", "output 1", true,
						SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns), usageStats);
			case TO_NUMBERS:
				// Both labels are looked up with the same time unit index. With unit index i and
				// reference index j, the note reads "Extract TIME_UNITS[i] of
				// RELATIVE_TO_MODES[i][j] for " followed by the selection text.
				String extractWhat = AbstractDateDataProcessing.TIME_UNITS[timeUnitBox.getSelectedIndex()];
				String relativeTo = AbstractDateDataProcessing.RELATIVE_TO_MODES[timeUnitBox.getSelectedIndex()][relativeToBox.getSelectedIndex()];
				noteBuilder = new StringBuilder("Extract ")
						.append(extractWhat)
						.append(" of ")
						.append(relativeTo)
						.append(" for ");
				loopAttributesOp = (ParallelOperatorChain) OperatorService.createOperator(LoopAttributesOperator.class);
				noteString = AttributeSelectionHelper.setAttributeSelectionParameters(loopAttributesOp, selectedColumns);
				noteBuilder.append(noteString);
				loopAttributesOp.setParameter("reuse_results", "true");
				// Only the numbers branch sets include_special_attributes.
				loopAttributesOp.setParameter("include_special_attributes", Boolean.toString(true));
				Operator date2numerical = OperatorService.createOperator(Date2Numerical.class);
				date2numerical.setParameter("attribute_name", "%{loop_attribute}");
				// The unit is passed as an index string, so index 3 becomes "3". The next line
				// chooses the reference parameter's name by the same unit index, so TIME_UNITS,
				// RELATIVE_TO_MODES, RELATIVE_TO_DEFAULTS and PARAMETERS_RELATIVE_TO have to stay
				// in the same order.
				date2numerical.setParameter("time_unit", timeUnitBox.getSelectedIndex() + "");
				date2numerical.setParameter(Date2Numerical.PARAMETERS_RELATIVE_TO[timeUnitBox.getSelectedIndex()], relativeToBox.getSelectedIndex() + "");
				loopAttributesOp.getSubprocess(0).addOperator(date2numerical);
				loopAttributesOp.getSubprocess(0).getInnerSources().getPortByIndex(0).connectTo(date2numerical.getInputPorts().getPortByIndex(0));
				date2numerical.getOutputPorts().getPortByIndex(0).connectTo(loopAttributesOp.getSubprocess(0).getInnerSinks().getPortByIndex(0));

				usageStats = new LinkedList<>();
				usageStats.add(new UsageStatisticsEntry("type", "date_to_numerical"));
				// The statistics record the displayed item texts, while the operator parameters
				// above use indices.
				usageStats.add(new UsageStatisticsEntry("unit", (String) timeUnitBox.getSelectedItem()));
				usageStats.add(new UsageStatisticsEntry("relative_to", (String) relativeToBox.getSelectedItem()));

				return new SimpleDataPathOperator("Change to Numbers", loopAttributesOp,
						noteBuilder.toString(), "input 1", "output 1", true,
						SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns), usageStats);
			default:
				// Returns null for any enum constant not handled by the cases above.
				return null;
		}
	}

	private DateTransformation getDateTransformation() {
		// The cast is valid because the combo box is filled only with DateTransformation values.
		return (DateTransformation) dateTransformations.getSelectedItem();
	}

	private String getDateFormat() {
		return dateFormatField.getText();
	}

	private void checkIfValid() {
		DateTransformation transformation = getDateTransformation();
		// Category mode only needs a non-empty format, and a format of only spaces still counts as
		// non-empty. Number mode always enables apply, because both of its choices come from combo
		// boxes.
		switch (transformation) {
			case TO_NOMINALS:
				changeTypeTransformation.setApplyButtonEnabled(!dateFormatField.getText().isEmpty());
				break;
			case TO_NUMBERS:
				changeTypeTransformation.setApplyButtonEnabled(true);
				break;
		}
	}
}
