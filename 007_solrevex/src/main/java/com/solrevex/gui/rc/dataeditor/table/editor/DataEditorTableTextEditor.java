/*
 * Table cell editor that shows a borderless button and, when it is clicked, edits the cell text in
 * the shared modal TextEditorDialog. getTableCellEditorComponent stores the cell value as text,
 * turning null into an empty string. The click handler blocks in show until the dialog closes,
 * then takes the dialog's text and stops editing, so getCellEditorValue returns the edited or
 * unchanged text.
 */
package com.solrevex.gui.rc.dataeditor.table.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class DataEditorTableTextEditor extends AbstractCellEditor implements
		TableCellEditor {

	private String text;
	private JButton dialogButton = new JButton();
	private TextEditorDialog dialog;

	private static final long serialVersionUID = -4394109241104408452L;

	public DataEditorTableTextEditor() {
		dialogButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.show(text);
				text = dialog.getText();
				fireEditingStopped();
			}
		});
		dialogButton.setBorderPainted(false);
		dialog = TextEditorDialog.getInstance();
	}

	@Override
	public Object getCellEditorValue() {
		return text;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		if (value == null)
			text = "";
		else
			text = String.valueOf(value);

		return dialogButton;
	}
}
