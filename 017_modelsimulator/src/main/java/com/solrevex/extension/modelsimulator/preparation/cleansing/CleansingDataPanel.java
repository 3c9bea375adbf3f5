/*
 * Main panel for the CLEANSE view. It passes the view, the commit button label and four icon names
 * to the shared transformation data panel. It also supplies a fresh CleansingControlPanel each
 * time the base asks for its control panel.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.transformation.AbstractTransformationControlPanel;
import com.solrevex.extension.modelsimulator.preparation.transformation.AbstractTransformationDataPanel;

/**
 * The main panel for the cleansing operations.
 *
 */
public class CleansingDataPanel extends AbstractTransformationDataPanel {

	private static final long serialVersionUID = 4940188055851714304L;


	public CleansingDataPanel(MainView mainView) {
		super(mainView, MainView.Views.CLEANSE, "Commit Cleanse", "cleanse_icon_16.png", "cleanse_highlight_icon_16.png", "cleanse_disabled_icon_16.png", "cleanse_white_icon_16.png");
	}

	@Override
	public AbstractTransformationControlPanel createTransformationControlPanel() {
		return new CleansingControlPanel();
	}
}
