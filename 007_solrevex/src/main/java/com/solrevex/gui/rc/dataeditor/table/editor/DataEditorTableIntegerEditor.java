/*
 * Cell editor that accepts a text only when Integer.parseInt can parse it, such as "42" or "-7".
 */
package com.solrevex.gui.rc.dataeditor.table.editor;

import javax.swing.JTextField;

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
			}

			// Fails for "1.5" and for values beyond the int range such as "2147483648", both
			// through NumberFormatException.
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
