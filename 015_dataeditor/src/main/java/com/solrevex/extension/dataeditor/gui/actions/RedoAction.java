/*
 * Re-applies the table model's last undone change and updates the viewer's redo button to match
 * whether another redo is possible.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class RedoAction extends ResourceAction {

    private static DataEditorViewer viewer;
    private static JTable table;

    private static final long serialVersionUID = -8399118716079045041L;

    public RedoAction(DataEditorViewer viewer, JTable table) {
        super(true, "enterprise_data_editor_viewer_button_redo");
        this.viewer = viewer;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        redo();
        // Focus goes back to the table so keyboard editing can continue after the button click.
        table.requestFocusInWindow();
    }

    public static void redo() {
        ((DataEditorTableModel) table.getModel()).redo();
        // The state is read after the redo, so the button turns off once the last undone change
        // has been redone.
        if (((DataEditorTableModel) table.getModel()).isRedoPossible()) {
            viewer.setRedoButtonEnabledState(true);
        } else {
            viewer.setRedoButtonEnabledState(false);
        }
    }

}
