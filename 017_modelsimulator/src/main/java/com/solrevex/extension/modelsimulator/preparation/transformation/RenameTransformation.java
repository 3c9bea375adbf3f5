/*
 * Renames exactly one selected column. addParameterComponents builds a name field and a hidden
 * warning label. On each key release the text is checked for the pipe character and against every
 * existing attribute name, which turns the apply button on or off, and Enter with a valid name
 * clicks apply. getOperator reads the field and returns a rename operator wrapped in
 * RenameDataPathOperator, or null for an empty name. The field is created only in
 * addParameterComponents, so that method must run before requestFocusOnActivation or getOperator,
 * both of which dereference it.
 */
package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.ClearFieldAction;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.operator.preprocessing.filter.ChangeAttributeName;
import com.solrevex.tools.OperatorService;

import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Renames the selected column.
 * 
 *
 */
class RenameTransformation extends Transformation {


	private static final long serialVersionUID = 6707747058359591153L;
	
	private static final String NAME_IN_USE_WARNING = "Name already in use!";
	private static final String NAME_NOT_VALID_WARNING = "Name is not valid!";

	
	/**
	 * Shared by the validator and the clear action: the validator sets its text and shows it, and
	 * clearing the field through the clear action hides it.
	 */
	private JLabel warningLabel;
	// visible for subclass
	protected JTextField newNameField;
	
	
	RenameTransformation() {
		super("Rename", "Gives a column a new name.");
	}

	/**
	 * For use by children.
	 */
	RenameTransformation(String name, String toolTipText) {
		super(name, toolTipText);
	}

	@Override
	protected void requestFocusOnActivation() {
		super.requestFocusOnActivation();
		newNameField.requestFocusInWindow();
	}
	
	
	@Override
	public boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		// only allow one column selected
		return (selectedColumns.size() == 1);
	}

	@Override
	public String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) {
		return "Select a single column.";
	}

	@Override
	public void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC) {
		// Apply starts disabled because the field starts empty and only a key release that finds a
		// valid name turns it on.
		setApplyButtonEnabled(false);
		
		warningLabel = new JLabel(NAME_IN_USE_WARNING);
		warningLabel.setForeground(ChartTools.WARNING_COLOR);
		warningLabel.setVisible(false);
		
		newNameField = new FilterTextField(18);
		newNameField.setText("");
		newNameField.setToolTipText("Enter a new column name here.");
		SwingTools.setPrompt("New column name", newNameField);

		newNameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Validation runs on release, after the typed character is already in the field,
				// so getText sees the current name.
				boolean entryValid = isEntryValid(currentExampleSet);
				setApplyButtonEnabled(entryValid);
				if (entryValid && e.getKeyCode() == KeyEvent.VK_ENTER) {
					RenameTransformation.this.applyButton.doClick();
				}
			}});
		// Clearing through the attached clear action also hides any warning still showing for the
		// old text.
		TextFieldWithAction newNameActionField = ClearFieldAction.generateClearActionField(newNameField, () -> warningLabel.setVisible(false));
		parameterPanel.add(newNameActionField, parameterC);

		parameterPanel.add(warningLabel, parameterC);
	}

	@Override
	public SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet, PreparationStatistics currentStatistics) throws OperatorCreationException {
		Operator renameOperator = OperatorService.createOperator(ChangeAttributeName.class);
		String oldName = selectedColumns.get(0).getAttributeName();
		String newName = newNameField.getText();
		// For an empty field no operator is built and null is returned, so callers must handle a
		// missing operator.
		if(newName != null && !newName.isEmpty()) {
			renameOperator.setParameter("old_name", oldName);
			renameOperator.setParameter("new_name", newName);
			return new RenameDataPathOperator(getName(), renameOperator, oldName, newName);
		} else {
			return null;
		}
	}
	
	/**
	 * Checks run in order: null or empty fails without touching the label, a name containing '|'
	 * shows the not-valid warning, and a name equal to an existing attribute name shows the in-use
	 * warning. Example: with columns age and city, "age" fails as in use, "a|b" fails as not
	 * valid, and "years" passes and hides the label.
	 */
	private boolean isEntryValid(ExampleSet currentExampleSet) {
		String newName = newNameField.getText();
		if(newName == null) {
			return false;
		} else if(newName.isEmpty()) {
			return false;
		} else if(newName.contains("|")) {
			// check if valid
			warningLabel.setText(NAME_NOT_VALID_WARNING);
			warningLabel.setVisible(true);
			return false;
		} else {
			// check if already given
			Iterator<Attribute> attributeIterator = currentExampleSet.getAttributes().allAttributes();
			// The match uses String.equals, so it is exact and case-sensitive: "Age" is accepted
			// next to "age". Every attribute the allAttributes iterator yields counts as taken.
			while(attributeIterator.hasNext()) {
				Attribute attribute = attributeIterator.next();
				if(attribute.getName().equals(newName)) {
					warningLabel.setText(NAME_IN_USE_WARNING);
					warningLabel.setVisible(true);
					return false;
				}
			}
		}
		warningLabel.setVisible(false);
		return true;
	}

}
