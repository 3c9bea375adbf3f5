/*
 * Cell editor that accepts a text only when Double.parseDouble can parse it, such as "3.5" or
 * "1e3".
 */
package com.solrevex.gui.rc.dataeditor.table.editor;

import javax.swing.JTextField;

public class DataEditorTableDoubleEditor extends DataEditorTableAbstractEditor {

	private static final long serialVersionUID = -525882619481756990L;

	public DataEditorTableDoubleEditor() {
		super(new JTextField());
	}

	@Override
	protected boolean isValid(String input) {
		try {
			// Empty input counts as valid, and the field is cleared to null.
			if ("".equals(input)) {
				((JTextField) getComponent()).setText(null);
				return true;
			}

			Double.parseDouble(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
