/*
 * Cell editor that treats every text as valid, so stopping an edit is never refused and the text
 * is always coloured black.
 */
package com.solrevex.gui.rc.dataeditor.table.editor;

import javax.swing.JTextField;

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
