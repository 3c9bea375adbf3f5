package com.solrevex.extension.dataeditor.gui.table.editor;

import com.solrevex.extension.dataeditor.gui.settings.DataEditorSettings;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Editor for date data. The cell is shown and typed in the date format of the settings, and the
 * edited value is a {@link Date}, or null for empty input.
 */
public class DataEditorTableDateEditor extends DataEditorTableAbstractEditor {

	private static final long serialVersionUID = -525882619481756990L;

	public DataEditorTableDateEditor() {
		super(new JTextField());
	}

	/** The format the cell is shown and read in; the time editors use their own. */
	protected SimpleDateFormat getFormat() {
		return DataEditorSettings.getDateInstance();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return super.getTableCellEditorComponent(table, value == null ? null : getFormat().format((Date) value), isSelected, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		String input = ((JTextField) getComponent()).getText();
		try {
			return input == null || input.isEmpty() ? null : getFormat().parse(input);
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	protected boolean isValid(String input) {
		// Empty input is accepted as a missing value. Other text must parse in the format.
		if (input == null || input.isEmpty()) {
			return true;
		}
		try {
			getFormat().parse(input);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
