package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.AttributeSelectionHelper;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.UsageStatisticsEntry;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.ui.ClearFieldAction;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.AttributeValueSplit;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Splits the column at the specified character into additional columns.
 *
 */
class SplitTransformation extends Transformation {

	private static final long serialVersionUID = 7677414895333970852L;
	/** text field for specifying split character(s) **/
	private JTextField splitCharacterField;

	/** if enabled, will use regular expressions instead of a direct string match */
	private JCheckBox useRegularExpression;

	SplitTransformation() {
		super("Split",
				"Divides the values of the selected columns into multiple parts based on the specified separation character(s).");
	}

	@Override
	protected void requestFocusOnActivation() {
		super.requestFocusOnActivation();
		splitCharacterField.requestFocusInWindow();
	}

	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		// An empty selection is rejected, and a single non-nominal column rejects the whole
		// selection.
		if (selectedColumns.size() == 0) {
			return false;
		}

		for (SelectedColumn selectedColumn : selectedColumns) {
			// only categorical data
			if (!Ontology.ATTRIBUTE_VALUE_TYPE.isA(selectedColumn.getValueType(), Ontology.NOMINAL)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) {
		return "Select at least one categorical column.";
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// disable apply button at first to make sure everything is entered correctly
		setApplyButtonEnabled(false);

		// A new field is created each time the panel is rebuilt, so neither the text nor the key
		// listener carries over between selections.
		splitCharacterField = new FilterTextField(18);
		splitCharacterField.setToolTipText("Enter the character(s) which should define where the column should be divided.");
		// empty text field, set prompt
		SwingTools.setPrompt("Split character(s).", splitCharacterField);
		// Validity is rechecked on every key release, so the apply button tracks the text as it is
		// typed or deleted.
		splitCharacterField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				boolean entryValid = isEntryValid();
				setApplyButtonEnabled(entryValid);

				// allow user to press enter in case everything is valid and apply automatically
				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					applyButton.doClick();
				}
			}
		});
		// Starts empty so the prompt is shown and the apply button stays disabled until something
		// is typed.
		splitCharacterField.setText(null);
		TextFieldWithAction splitCharacterActionField = ClearFieldAction.generateClearActionField(splitCharacterField);
		parameterPanel.add(splitCharacterActionField, parameterC);

		// checkbox for enabling regular expressions
		useRegularExpression = new JCheckBox("Use regular expressions", false);
		parameterPanel.add(useRegularExpression, parameterC);
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics) throws OperatorCreationException {
		Operator splitOperator = OperatorService.createOperator(AttributeValueSplit.class);
		String attributeNameForNote = AttributeSelectionHelper.setAttributeSelectionParameters(splitOperator,
				selectedColumns);

		// With the checkbox on, the text is passed unchanged, so characters like "." or "|" act as
		// regex metacharacters. Without it, Pattern.quote makes them match literally.
		boolean useRegExp = useRegularExpression.isSelected();
		String splitCharacter = splitCharacterField.getText();
		if (useRegExp) {
			splitOperator.setParameter("split_pattern", splitCharacter);
		} else {
			// make sure to "mask" the split character so it is not treated as a regex
			splitOperator.setParameter("split_pattern", Pattern.quote(splitCharacter));
		}

		List<UsageStatisticsEntry> usageStats = new LinkedList<>();
		usageStats.add(new UsageStatisticsEntry("use_reg_exp", Boolean.toString(useRegExp)));

		// New columns are placed at a position derived from the current selection.
		int positionForNewColumns = SimpleDataPathOperator.getPositionForNewColumns(selectedColumns, currentExampleSet);
		return new SimpleDataPathOperator(getName(), splitOperator,
				"Split " + attributeNameForNote + " at " + splitCharacter, true, positionForNewColumns, new LinkedList<>(),
				usageStats);
	}

	/**
	 * Checks if all values currently entered into the GUI are valid.
	 * 
	 * @return {@code true} if all are valid; {@code false} otherwise
	 */
	private boolean isEntryValid() {
		// Null and empty text count as invalid, but a text made only of spaces counts as valid.
		String splitCharacter = splitCharacterField.getText();
		if (splitCharacter == null || splitCharacter.isEmpty()) {
			return false;
		}

		return true;
	}

}
