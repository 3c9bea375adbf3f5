/*
 * Opens the automatic cleansing wizard from the cleansing group's control panel. When the action
 * fires, it reads the data path selected in the main view's data sets panel. It logs the open,
 * switches the main view to the cleansing view for that path, and then shows the wizard bound to
 * the control panel given at construction. With no path selected, the action does nothing.
 */
package com.solrevex.extension.modelsimulator.preparation.cleansing;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.cleansing.wizard.AutoCleansingWizard;
import com.solrevex.extension.modelsimulator.preparation.transformation.AbstractTransformationControlPanel;
import com.solrevex.extension.modelsimulator.ui.IconAction;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class AutoCleansingAction extends IconAction {

	private static final long serialVersionUID = -1679567427264697864L;

	/**
	 * The panel handed to the wizard. CleansingControlPanel passes itself here.
	 */
	private AbstractTransformationControlPanel controlPanel;

	AutoCleansingAction(AbstractTransformationControlPanel controlPanel) {
		super("Auto Cleansing", "magic_wand_icon_16.png", "magic_wand_highlight_icon_16.png", "magic_wand_disabled_icon_16.png", "magic_wand_white_icon_16.png");
		this.controlPanel = controlPanel;
		putValue(SHORT_DESCRIPTION, "Performs an automatic cleansing of your data which solves the most common data quality problems.  Especially useful before machine learning models are used.");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DataPath selectedPath = MainView.getSingleton().getDataSetsPanel().getSelectedDataPath();
		// Without a selection nothing is logged, the view stays as it is and no wizard appears.
		if (selectedPath != null) {
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_AUTO_CLEANSING_OPEN);
			MainView.getSingleton().changeView(MainView.Views.CLEANSE, selectedPath);
			// invokeLater puts the wizard's creation at the end of the Swing event queue, so
			// events already queued, including any posted by the view change, run before the
			// dialog is built.
			SwingUtilities.invokeLater(() -> {
				AutoCleansingWizard autoCleansingWizard = new AutoCleansingWizard(PluginInitModelSimulator.getMainApplicationFrame(), controlPanel);
				autoCleansingWizard.setVisible(true);
			});
		}
	}

}
