/*
 * Toolbar action that switches the shared MainView to its cleanse screen for whichever data path
 * the data sets panel has selected.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.ui.IconAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Action for opening the cleansing screen.
 *
 */
public class CleanseAction extends IconAction {

    private static final long serialVersionUID = -338782374589413748L;

    public CleanseAction() {
        // A label followed by the file names of four icon variants, all handed to IconAction.
        super("Cleanse", "cleanse_icon_16.png", "cleanse_highlight_icon_16.png", "cleanse_disabled_icon_16.png", "cleanse_white_icon_16.png");
        putValue(Action.SHORT_DESCRIPTION, "Prepare your data for later modeling - or let SolreVex perform an automatic data cleansing.");
    }

    /**
     * The selection is read at click time rather than at construction, so the view opens on the
     * current selection, which may be null.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // switch to the cleanse view
        MainView.getSingleton().changeView(MainView.Views.CLEANSE, MainView.getSingleton().getDataSetsPanel().getSelectedDataPath());
    }
}
