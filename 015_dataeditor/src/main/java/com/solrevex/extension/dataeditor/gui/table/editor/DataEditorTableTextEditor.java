/*
 * Edits text cells through a button that opens the shared modal TextEditorDialog. The table
 * receives the button as editor component, and a click shows the dialog with the cell's text. Once
 * the dialog hides, its result becomes the value the table reads back.
 */
package com.solrevex.extension.dataeditor.gui.table.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for edition string values in DataEditorTable.
 */
public class DataEditorTableTextEditor extends AbstractCellEditor implements TableCellEditor{

	private String text;
	private JButton dialogButton = new JButton();
	private TextEditorDialog dialog;
	
	private static final long serialVersionUID = -4394109241104408452L;

	/**
	 * Constructor. 
	 */
	public DataEditorTableTextEditor() {
		dialogButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// show returns only after the modal dialog is hidden; on cancel or close getText
				// still holds the text passed here, so the cell keeps its text.
				dialog.show(text);
				text = dialog.getText();
				fireEditingStopped();
			}
		});
		dialogButton.setBorderPainted(false);
        dialog = TextEditorDialog.getInstance();
		
	}
	
    /**
     * Returns the new text.
     */
	@Override
	public Object getCellEditorValue() {
		return text;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		if(value == null){
			text = "";
		} else {
			// ensure that the Object is a String
			text = String.valueOf(value); 
		}

		return dialogButton;
	}

}
