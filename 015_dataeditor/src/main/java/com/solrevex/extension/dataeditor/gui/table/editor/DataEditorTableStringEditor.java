/*
 * Accepts any text for string cells, so input is never colored red and stopCellEditing never
 * refuses it for its format.
 */
package com.solrevex.extension.dataeditor.gui.table.editor;

import javax.swing.JTextField;

/**
 * Editor for String data.
 */
public class DataEditorTableStringEditor extends DataEditorTableAbstractEditor {

	private static final long serialVersionUID = -525882619481756990L;

	public DataEditorTableStringEditor() {
		super(new JTextField());
	}

	@Override
	protected boolean isValid(String input) {
		return true;
	}
}
