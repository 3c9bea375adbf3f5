/*
 * Stand-in for the absent host program: the editor of a text parameter as an editable combo box
 * whose list holds the suggestions of the subclass for the operator edited, fetched each time the
 * editor is shown.
 */
package com.solrevex.gui.properties.celleditors.value;

import com.solrevex.operator.Operator;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.tools.ProgressListener;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public abstract class AbstractSuggestionBoxValueCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JComboBox<Object> comboBox = new JComboBox<>();
	private transient Operator operator;
	private boolean filling;

	public AbstractSuggestionBoxValueCellEditor(ParameterTypeString type) {
		comboBox.setEditable(true);
		comboBox.addActionListener(e -> {
			if (!filling) {
				stopCellEditing();
			}
		});
	}

	/** The values to suggest for the operator's parameter (the progress listener may be null). */
	public abstract List<Object> getSuggestions(Operator operator, ProgressListener progressListener);

	/** The operator whose parameter is edited. */
	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		filling = true;
		comboBox.removeAllItems();
		for (Object suggestion : getSuggestions(operator, null)) {
			comboBox.addItem(suggestion);
		}
		comboBox.setSelectedItem(value);
		filling = false;
		return comboBox;
	}

	@Override
	public Object getCellEditorValue() {
		return comboBox.getSelectedItem();
	}
}
