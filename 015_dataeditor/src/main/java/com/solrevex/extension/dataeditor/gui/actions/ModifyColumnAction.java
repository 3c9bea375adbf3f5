/*
 * Opens the attribute modification dialog for the column whose header was last clicked, finding
 * its attribute in the table model by the column's name.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.example.Attribute;
import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.dialogs.AttributeModificationDialog;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class ModifyColumnAction extends ResourceAction {

    private static DataEditorViewer viewer;
    private static JTable table;

    private static final long serialVersionUID = -8399118716079045041L;

    public ModifyColumnAction(DataEditorViewer viewer, JTable table) {
        super(true, "enterprise_data_editor_viewer_menu_header_modify_attribute");
        this.viewer = viewer;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        modifyColumn();
    }

    public static void modifyColumn() {
        int lastClickedColumnIndex = viewer.getLastClickedColumnModelIndex();
        // An index of -1 is not a column, so the action does nothing.
        if (lastClickedColumnIndex == -1) {
            return;
        }
        DataEditorTableModel model = ((DataEditorTableModel) table.getModel());
        // The model index gives the column's name, and the model then resolves that name to the
        // Attribute that the dialog edits.
        Attribute att = model.getAttribute(model.getColumnName(lastClickedColumnIndex, false));
        AttributeModificationDialog diag = new AttributeModificationDialog((DataEditorTableModel) table.getModel(), att);
        diag.prompt();
    }

}
