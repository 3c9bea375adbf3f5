/*
 * Toolbar action that switches the MainView singleton to its merge view, passing along the data
 * path selected in the data sets panel at the moment of the click.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.ui.IconAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Action for opening the merge view.
 *
 */
public class MergeAction extends IconAction {

    private static final long serialVersionUID = 6798705176491073217L;

    public MergeAction() {
        // A label followed by four icon file names, handed to IconAction.
        super("Merge", "merge_icon_16.png", "merge_highlight_icon_16.png", "merge_disabled_icon_16.png", "merge_white_icon_16.png");
        putValue(Action.SHORT_DESCRIPTION, "Merges two data sets either by appending or by joining them.");
    }

    /**
     * Whatever the panel reports, including null, is passed on unchanged.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // switch to the merge view
        MainView.getSingleton().changeView(MainView.Views.MERGE, MainView.getSingleton().getDataSetsPanel().getSelectedDataPath());
    }
}
