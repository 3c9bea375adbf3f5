/*
 * Stand-in for the absent host program: a table cell editor on a text field.
 */
package com.solrevex.gui.properties;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class DefaultRMCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	public DefaultRMCellEditor(JTextField textField) {
		super(textField);
	}
}
