/*
 * Validates int-typed table cell text, so the base editor marks other input red and keeps editing
 * open until it parses.
 */
package com.solrevex.extension.dataeditor.gui.table.editor;

import javax.swing.JTextField;

/**
 * Editor for Integer data.
 */
public class DataEditorTableIntegerEditor extends DataEditorTableAbstractEditor {
	private static final long serialVersionUID = -525882619481756990L;

	public DataEditorTableIntegerEditor() {
		super(new JTextField());
	}

	@Override
	protected boolean isValid(String input) {
		try {
			if ("".equals(input)) {
				((JTextField) getComponent()).setText(null);
				return true;
			} else {
				// "2.5" fails here, and so does "2147483648" because it lies beyond the int range.
				Integer.parseInt(input);
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
}
