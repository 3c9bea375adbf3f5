/*
 * Replaces text inside the values of one or more categorical columns. addParameterComponents
 * builds a search field, a replacement field and a regular-expression checkbox. A key release in
 * either field enables apply only when the search text is non-empty, and Enter then clicks apply.
 * getOperator reads all three controls, escapes both texts unless regex mode is on, and configures
 * a value-replace operator on the selected columns. It returns that operator with a note, the
 * selected columns for statistics refresh and one usage entry for the regex flag. The controls
 * exist only after addParameterComponents, which must run before requestFocusOnActivation and
 * getOperator.
 */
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
import com.solrevex.operator.preprocessing.filter.AttributeValueReplace;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ReplaceTransformation extends Transformation {


	private static final long serialVersionUID = 1722232252706796962L;

	private JTextField replaceWhatField;
	private JTextField replaceByField;
	private JCheckBox useRegularExpression;
	
	ReplaceTransformation() {
		super("Replace", "Replaces (parts of) the values of the selected columns by the specified replacements.");
	}

	@Override
	protected void requestFocusOnActivation() {
		super.requestFocusOnActivation();
		replaceWhatField.requestFocusInWindow();
	}
	
	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		// check if all selected columns are categorical.
		// Several columns may have been selected
		if (selectedColumns.size() == 0) {
			return false;
		}
		// The empty case is handled above because this loop alone would return true for an empty
		// list.
		for (SelectedColumn selectedColumn : selectedColumns) {
			// isA also accepts value types that sit below NOMINAL in the ontology. A single
			// non-categorical column in a mixed selection rejects the whole selection.
			if (!Ontology.ATTRIBUTE_VALUE_TYPE.isA(selectedColumn.getValueType(), Ontology.NOMINAL)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		// Mirrors the two ways checkIfApplicable can fail: an empty selection, or a
		// non-categorical column among the selected ones.
		if (selectedColumns.size() == 0) {
			return "Select at least one categorical column.";
		} else {
			return "All selected columns must be categorical.";
		}
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// Apply starts disabled because the search field starts empty.
		setApplyButtonEnabled(false);

		// ********************
		// Replace what
		// ********************
		replaceWhatField = new FilterTextField(18);
		replaceWhatField.setToolTipText("Enter here what should be replaced.");
		SwingTools.setPrompt("Replace this...", replaceWhatField);
		replaceWhatField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				boolean entryValid = areEntriesValid();
				setApplyButtonEnabled(entryValid);
				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					ReplaceTransformation.this.applyButton.doClick();
				}
			}});

		// ********************
		// Replace by
		// ********************
		replaceByField = new FilterTextField(18);
		replaceByField.setToolTipText("Enter here by what you want to replace this.");
		SwingTools.setPrompt("....by this.", replaceByField);
		// The replacement field gets the same listener, so Enter there also applies, even though
		// only the search text is checked.
		replaceByField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				boolean entryValid = areEntriesValid();
				setApplyButtonEnabled(entryValid);
				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					ReplaceTransformation.this.applyButton.doClick();
				}
			}});
		
		// Passing null to setText empties the field, as JTextComponent treats null like an empty
		// string.
		replaceWhatField.setText(null);
		TextFieldWithAction replaceWhatActionField = ClearFieldAction.generateClearActionField(replaceWhatField);
		parameterPanel.add(replaceWhatActionField, parameterC);
		
		replaceByField.setText(null);
		TextFieldWithAction replaceByActionField = ClearFieldAction.generateClearActionField(replaceByField);
		parameterPanel.add(replaceByActionField, parameterC);

		// ********************
		// Use reg exp
		// ********************
		useRegularExpression = new JCheckBox("Use regular expressions", false);
		// The checkbox starts unchecked, so both texts are taken literally unless the user turns
		// regex mode on.
		parameterPanel.add(useRegularExpression, parameterC);
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) throws OperatorCreationException {
		Operator replaceOperator = OperatorService.createOperator(AttributeValueReplace.class);
		boolean useRegExp = useRegularExpression.isSelected();
		// need to escape strings if not using regular expressions
		String replaceWhat = replaceWhatField.getText();
		String replaceBy = replaceByField.getText();
		if (!useRegExp) {
			// Quoting makes the search text match literally. For example, "a.b" becomes "\Qa.b\E"
			// and matches only "a.b", not "axb". The replacement text is quoted as well, so it
			// is inserted literally.
			replaceOperator.setParameter("replace_what", Pattern.quote(replaceWhat));
		} else {
			replaceOperator.setParameter("replace_what", replaceWhat);
		}
		// In literal mode quoteReplacement escapes '$' and '\', so a replacement of "$1" is
		// inserted as the two characters "$1". In regex mode the same "$1" inserts the first
		// captured group.
		replaceOperator.setParameter("replace_by", useRegExp ? replaceBy : Matcher.quoteReplacement(replaceBy));

		// The note shows the texts as typed, not the escaped forms sent to the operator.
		StringBuilder noteBuilder = new StringBuilder("Replace '");
		noteBuilder.append(replaceWhat)
			.append("' by '").append(replaceBy).append("' in ");
		String noteString = AttributeSelectionHelper.setAttributeSelectionParameters(replaceOperator, selectedColumns);
		noteBuilder.append(noteString);

		List<UsageStatisticsEntry> usageStats = new LinkedList<>();
		usageStats.add(new UsageStatisticsEntry("use_reg_exp", Boolean.toString(useRegExp)));

		// Only the selected columns are passed for statistics refresh, since their values are the
		// only ones this step changes.
		return new SimpleDataPathOperator(getName(), replaceOperator, noteBuilder.toString(), SimpleDataPathOperator.getAttributesForStatisticsUpdateFromSelection(selectedColumns), usageStats);
	}

	/**
	 * Returns true when the search text is non-null and non-empty. The replacement text is not
	 * inspected, so an empty one removes each match.
	 */
	private boolean areEntriesValid() {
		// ReplaceBy may be empty
		String replaceWhat = replaceWhatField.getText();
		// non-empty
		return (replaceWhat != null && !replaceWhat.isEmpty());
	}


}
