/*
 * Renames the selected data set through an input dialog prefilled with its current name. If the
 * source is a WebButton, its hover state is cleared first. The selection is then read from the
 * data sets panel of the MainView singleton, and with no selection nothing happens. An accepted
 * name is passed to the data path's rename method together with the panel.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataSetsPanel;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.SwingTools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Action responsible for renaming data sets.
 *
 */
public class RenameAction extends AbstractAction {

    private static final long serialVersionUID = 4397278514940883962L;

    private static final Icon RENAME_ICON = SwingTools.createIcon("48/pencil.png");

    public RenameAction() {
        super("Rename");
        putValue(Action.SHORT_DESCRIPTION, "Renames the data set.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // close popup menu by manually stopping rollover state in web button that triggered popup menu
        Object source = e.getSource();
        if(source instanceof WebButton) {
            WebButton button = (WebButton) source;
            button.setHovering(false);
        }

        // now perform action
        DataSetsPanel dataSetsPanel = MainView.getSingleton().getDataSetsPanel();
        DataPath dataPath = dataSetsPanel.getSelectedDataPath();
        if(dataPath != null) {
            // Logged just before the dialog opens, whether or not a rename follows.
            UsageStatistics.logTurboPrepAction(UsageStatistics.TP_STANDARD_DATA_RENAME);
            String newName = (String) JOptionPane.showInputDialog(PluginInitModelSimulator.getMainApplicationFrame(), "Please specify a new name:",
                    "New Name", JOptionPane.QUESTION_MESSAGE, RENAME_ICON, null, dataPath.getDataName());
            // Cancel yields null and is ignored, as are an empty string and the unchanged name;
            // for a set named sales, entering sales or nothing leaves it as it is.
            if(newName != null && newName.length() > 0 && !newName.equals(dataPath.getDataName())) {
                dataPath.rename(newName, dataSetsPanel);
            }
        }
    }
}
