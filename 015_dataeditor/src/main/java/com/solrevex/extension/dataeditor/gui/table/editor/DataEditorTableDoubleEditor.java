/*
 * Validates double-typed table cell text, so the base editor marks unparsable input red and
 * refuses to stop editing while it stays so.
 */
package com.solrevex.extension.dataeditor.gui.table.editor;

import javax.swing.JTextField;

/**
 * Table cell editor for Double values.
 */
public class DataEditorTableDoubleEditor extends DataEditorTableAbstractEditor {
	private static final long serialVersionUID = -525882619481756990L;

	public DataEditorTableDoubleEditor() {
		super(new JTextField());
	}

	@Override
	protected boolean isValid(String input) {
		try {
			if ("".equals(input)) {
				((JTextField) getComponent()).setText(null);
				return true;
			} else {
				// Only parsability is checked and the result is dropped, e.g. "1e3" and "NaN" pass
				// while "1,5" fails.
				Double.parseDouble(input);
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
}
