package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.extension.modelsimulator.preparation.MainView;

/**
 * Extension of {@link AbstractTransformationDataPanel} which allows passing a custom {@link AbstractTransformationControlPanel} instance instead of a default one.
 * 
 *
 */
public class TransformationDataPanel extends AbstractTransformationDataPanel{

	private static final long serialVersionUID = -1377487092408162219L;

	public TransformationDataPanel(MainView mainView) {
		// The four icon file names are passed in the order the superclass expects.
		super(mainView, MainView.Views.TRANSFORM, "Commit Transformation", "transform_icon_16.png", "transform_highlight_icon_16.png",	"transform_disabled_icon_16.png", "transform_white_icon_16.png");
	}
	
	/**
	 * Create all available transformation in a control panel.
	 * 
	 */
	@Override
	public AbstractTransformationControlPanel createTransformationControlPanel() {
		// Each call creates a new panel with new instances of every transformation.
		return new TransformationControlPanel();
	}
}
