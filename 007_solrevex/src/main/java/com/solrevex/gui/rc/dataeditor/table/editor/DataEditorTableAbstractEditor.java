package com.solrevex.gui.rc.dataeditor.table.editor;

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
 * Base text field editor that turns the text red while it is invalid and refuses to stop editing
 * until it becomes valid.
 */
public abstract class DataEditorTableAbstractEditor extends DefaultRMCellEditor {

	private static final long serialVersionUID = 1300031500211814927L;

	protected boolean keyEdit = false;

	public DataEditorTableAbstractEditor(final JTextField textField) {
		super(textField);
		// Recolors on every document change, so feedback follows each keystroke.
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
		// JTable asks this before building the editor component, so the flag is set when
		// getTableCellEditorComponent reads it.
		if (anEvent instanceof KeyEvent)
			keyEdit = true;
		else
			keyEdit = false;
		return super.isCellEditable(anEvent);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		JTextField textField = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// When editing is started by typing, the old value is cleared so the keystroke replaces it
		// instead of being appended.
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
		// Returning false keeps the editor open with the invalid text shown in red.
		return (formatCheck) ? super.stopCellEditing() : false;
	}

	private void colorize(boolean correctFormat) {
		if (correctFormat)
			setTextColor(Color.black);
		else
			setTextColor(Color.red);
	}

	protected void setTextColor(Color color) {
		getComponent().setForeground(color);
	}

	/**
	 * This method can be used to check if the object returned by the editor
	 * complies with the expected format of this editor (e.g., Double, String,
	 * Integer).
	 * 
	 * @param input
	 *            The value to check for its validity.
	 * @return <code>True</code> if the value complies with the expected value.
	 *         <code>False</code> otherwise.
	 */
	protected abstract boolean isValid(String input);
}
