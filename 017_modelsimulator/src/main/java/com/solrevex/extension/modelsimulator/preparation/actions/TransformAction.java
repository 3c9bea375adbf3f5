/*
 * Icon action that switches the main view to the transform view for the data path currently
 * selected in the data sets panel.
 */
package com.solrevex.extension.modelsimulator.preparation.actions;

import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.ui.IconAction;

import java.awt.event.ActionEvent;

public class TransformAction extends IconAction {

	private static final long serialVersionUID = 6278808576638725280L;

	public TransformAction() {
		super("Transform", "transform_icon_16.png", "transform_highlight_icon_16.png", "transform_disabled_icon_16.png", "transform_white_icon_16.png");
		putValue(SHORT_DESCRIPTION, "Transform your data with actions like filtering, removal of columns, and much more.");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The selection is passed on as-is, so it is null when no data path is selected.
		MainView.getSingleton().changeView(MainView.Views.TRANSFORM, MainView.getSingleton().getDataSetsPanel().getSelectedDataPath());
	}
}
