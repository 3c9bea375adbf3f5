/*
 * Toolbar action that switches the MainView singleton to its generate view, passing along the data
 * path selected in the data sets panel at the moment of the click.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.ui.IconAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Action for opening the generate view.
 *
 */
public class GenerateAction extends IconAction {

    private static final long serialVersionUID = 4490817975416835018L;

    public GenerateAction() {
        // A label followed by four icon file names, handed to IconAction.
        super("Generate", "generate_icon_16.png", "generate_highlight_icon_16.png", "generate_disabled_icon_16.png", "generate_white_icon_16.png");
        putValue(Action.SHORT_DESCRIPTION, "Generate new columns for your data set based on the existing ones.");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Whatever the panel reports, including null, is passed on unchanged.
        MainView.getSingleton().changeView(MainView.Views.GENERATE, MainView.getSingleton().getDataSetsPanel().getSelectedDataPath());
    }
}
