/*
 * Builds a data-preparation step that drops columns whose correlation with another column exceeds
 * a limit the user types in. addParameterComponents must run before getOperator, because it
 * creates the text field and warning label that both the key listener and getOperator read. On
 * every key release, isEntryValid re-checks the text, shows or hides the warning and enables or
 * disables the apply button. Pressing Enter with a valid value triggers the apply button.
 * getOperator parses the same text into the correlation parameter of a RemoveCorrelatedFeatures
 * operator and also records it as a usage statistic.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.preparation.transformation.Transformation;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.ClearFieldAction;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.features.selection.RemoveCorrelatedFeatures;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.Tools;

import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A transformation which removes highly correlated columns.
 */
public class RemoveCorrelatedTransformation extends Transformation {

	private static final long serialVersionUID = 2533442707739164213L;

	/**
	 * Both components are created anew on each call of addParameterComponents and are null before
	 * the first call.
	 */
	private JLabel warningLabel;
	private JTextField correlationField;

	/**
	 * Simple constructor. Takes no arguments.
	 */
	RemoveCorrelatedTransformation() {
		super("Remove Correlated",
			"Removes all columns which have a high correlation to other columns in the data set.");
	}

	@Override
	public boolean checkIfApplicable(final List<SelectedColumn> selectedColumns,
									 final ExampleSet currentExampleSet,
									 final PreparationStatistics currentStatistics) {
		// getOperator ignores the selected columns, so the step is offered for any selection and
		// any data set.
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
		warningLabel = new JLabel("Enter a decimal number between 0 and 1!");
		warningLabel.setForeground(ChartTools.WARNING_COLOR);
		warningLabel.setVisible(false);
		correlationField = new FilterTextField(18);
		// The default 0.9 already passes isEntryValid.
		correlationField.setText("0.9");
		correlationField.setToolTipText("Enter the maximum correlation of columns which should still be acceptable to remain in this table.");
		SwingTools.setPrompt("Maximum correlation", correlationField);
		correlationField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// Validating on each release keeps the apply button in step with the text. Enter
				// applies only when the current text is valid.
				boolean entryValid = isEntryValid();
				setApplyButtonEnabled(entryValid);
				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					applyButton.doClick();
				}
			}
		});
		// The field is wrapped with a clear action, and the wrapper rather than the bare field
		// goes into the panel.
		TextFieldWithAction newNameActionField = ClearFieldAction.generateClearActionField(correlationField);
		parameterPanel.add(newNameActionField, parameterC);
		parameterPanel.add(warningLabel, parameterC);
	}

	/**
	 * Checks whether the entered number is a valid value.
	 *
	 * @return {@code true} if the text field has a proper decimal number, {@code false} otherwise
	 */
	private boolean isEntryValid() {
		String newValue = correlationField.getText();
		// Null or blank text blocks applying but hides the warning, so an empty field is not
		// flagged as an error.
		if (newValue == null) {
			warningLabel.setVisible(false);
			return false;
		} else if (newValue.trim().length() == 0) {
			warningLabel.setVisible(false);
			return false;
		} else {
			double value;
			try {
				// Unparseable text such as "abc" shows the warning and returns false.
				value = Double.parseDouble(newValue);
			} catch (NumberFormatException e) {
				warningLabel.setVisible(true);
				return false;
			}
			// Both bounds are inclusive, so 0 and 1 are accepted while 1.5 or -0.1 show the
			// warning.
			if (value < 0 || value > 1) {
				warningLabel.setVisible(true);
				return false;
			}
			warningLabel.setVisible(false);
			return true;
		}
	}

	@Override
	public SimpleDataPathOperator getOperator(final List<SelectedColumn> selectedColumns,
											  final ExampleSet currentExampleSet,
											  final PreparationStatistics currentStatistics) throws OperatorCreationException {
		Operator removeCorrelated = OperatorService.createOperator(RemoveCorrelatedFeatures.class);
		double correlationValue;
		try {
			// Only a parse failure is handled here, in which case null is returned instead of an
			// operator; the range check happens in isEntryValid, which gates the apply button.
			correlationValue = Double.parseDouble(correlationField.getText());
		} catch (NumberFormatException e) {
			return null;
		}
		// Double.toString normalises the typed text, so "0.90" is passed on as "0.9".
		removeCorrelated.setParameter("correlation", Double.toString(correlationValue));
		List<UsageStatisticsEntry> usageStats = new LinkedList<>();
		usageStats.add(new UsageStatisticsEntry("correlation_value", correlationValue + ""));
		// An empty list is passed for the statistics update, while the usage entry carries the raw
		// parsed value.
		return new SimpleDataPathOperator(getName(), removeCorrelated,
			"Remove columns with correlation > " + Tools.formatIntegerIfPossible(correlationValue), new LinkedList<>(),
			usageStats);
	}
}
