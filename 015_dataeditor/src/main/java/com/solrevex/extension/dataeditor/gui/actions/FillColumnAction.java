/*
 * Fills the last-clicked column with generated values. If the column already holds data, the user
 * must confirm first; then the value generation dialog opens for the table model and that column.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.dialogs.GenerateColumnValuesDialog;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 *
 * Provides functionality for automatically filling a column with a series of values
 *
 */
public class FillColumnAction extends ResourceAction {

    private static DataEditorViewer viewer;
    private static JTable table;

    private static final long serialVersionUID = -8399118716079045041L;

    public FillColumnAction(DataEditorViewer viewer, JTable table) {
        super(true, "enterprise_data_editor_viewer_menu_header_fill_column");
        this.viewer = viewer;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fillColumn();
    }

    public static void fillColumn() {
        // The viewer records a model index, so it is used with the model directly, without view
        // conversion.
        int index = viewer.getLastClickedColumnModelIndex();
        DataEditorTableModel model = (DataEditorTableModel) table.getModel();
        // An empty column goes straight to the generator without a question.
        if(!model.isColumnEmpty(index)){
            int retVal = SwingTools.showConfirmDialog("enterprise_data_editor_fill_column_question", JOptionPane.YES_NO_OPTION, new Object[] { model.getColumnName(index, false) });
            // Only a No answer stops here; every other return value, including a closed dialog,
            // goes on to the generator.
            if (retVal == JOptionPane.NO_OPTION) {
                return;
            }
        }
        GenerateColumnValuesDialog diag = GenerateColumnValuesDialog.getInstance(model, index);
        diag.prompt();
    }

}
