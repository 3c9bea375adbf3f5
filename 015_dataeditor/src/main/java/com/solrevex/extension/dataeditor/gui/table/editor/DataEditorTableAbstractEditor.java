package com.solrevex.extension.dataeditor.gui.table.editor;

import com.solrevex.gui.properties.DefaultRMCellEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;

/**
 * Basic table cell editor for DataEditorTable.
 */
public abstract class DataEditorTableAbstractEditor extends DefaultRMCellEditor {
	private static final long serialVersionUID = 1300031500211814927L;

	/**
	 * Set in isCellEditable, which JTable calls before asking for the editor component, and read
	 * in getTableCellEditorComponent.
	 */
	protected boolean keyEdit = false;

	/**
	 * Constructor equal to parent class.
	 * 
	 * @param textField
	 */
	public DataEditorTableAbstractEditor(final JTextField textField) {
		super(textField);

		// Recolors on every document change, so invalid input turns red while typing rather than
		// only on commit.
		textField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				colorize(isValid(((JTextField) getComponent()).getText()));
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				colorize(isValid(((JTextField) getComponent()).getText()));
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				colorize(isValid(((JTextField) getComponent()).getText()));
			}
		});
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof KeyEvent) {
			keyEdit = true;
		} else {
			keyEdit = false;
		}

		return super.isCellEditable(anEvent);
	}

	/**
	 * We will wipe the editing component, if the cell-editing was started as a result of a key
	 * press event. In that case the event should by no means trigger a cursor movement in the
	 * editing component.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JTextField textField = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);

		// A key-started edit begins from an empty field with the caret at 0, so the typed key
		// replaces the old value instead of being inserted into it.
		if (keyEdit) {
			Caret caret = textField.getCaret();
			caret.setDot(0);
			caret.setVisible(true);
			textField.setText("");
		}
		return textField;
	}

	@Override
	public boolean stopCellEditing() {
		boolean formatCheck = isValid(((JTextField) getComponent()).getText());
		colorize(formatCheck);
		// Returning false keeps the editor open, so the table does not take an invalid value.
		return formatCheck ? super.stopCellEditing() : false;
	}

	private void colorize(boolean correctFormat) {
		if (correctFormat) {
			setTextColor(Color.black);
		} else {
			setTextColor(Color.red);
		}
	}

	protected void setTextColor(Color color) {
		getComponent().setForeground(color);
	}

	/**
	 * Returns true, if the input has a valid type and is processable, else false.
	 * 
	 * @param input
	 * @return
	 */
	protected abstract boolean isValid(String input);

}
