/*
 * Shows a modal first-run dialog that asks whether to enable recommendations. The constructor
 * builds the layout and then shows the dialog, blocking until a button disposes it. Both buttons
 * set the initialized setting to true, set the enable setting to their choice and save the
 * settings. Closing it from the title bar hides it under the default JDialog close behaviour
 * without changing any setting.
 */
package com.solrevex.gui;

import com.solrevex.PluginInitRecommender;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.tools.I18N;
import com.solrevex.tools.ParameterService;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class InitialDialog {

	private JDialog dialog;

	public InitialDialog() {
		setupGUI();
	}

	private void setupGUI() {
		// Owned by the application frame so it is centred on it and blocks it.
		dialog = new JDialog(ApplicationFrame.getApplicationFrame(), I18N.getGUILabel("recommender.initial_dialog.title"));
		dialog.setModal(true);
		// APPLICATION_MODAL blocks input to every window of the application, so the user must
		// answer before continuing.
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setLayout(new GridBagLayout());
		dialog.setSize(760, 580);
		dialog.setResizable(false);


		// Layout: row 0 holds the message across two columns; rows 1 to 3 each hold an icon
		// right-aligned in column 0 and its text left-aligned in column 1; the two buttons then
		// take one row each across both columns.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(5, 10, 5, 10);

		// texts
		dialog.add(new JLabel(I18N.getGUILabel("recommender.initial_dialog.message")), gbc);
		gbc.gridwidth = 1;
		// Each item names a pair of resource keys; for example "work_together" gives
		// "gui.dialog.recommender.initial_dialog.work_together.icon" and the matching ".text" key.
		for (String item : new String[]{"work_together", "learn_from_others", "safe_data"}) {
			gbc.gridy += 1;
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.EAST;
			String iconKey = String.format("gui.dialog.recommender.initial_dialog.%s.icon", item);
			dialog.add(new JLabel(SwingTools.createIcon(I18N.getGUIMessage(iconKey))), gbc);
			gbc.gridx += 1;
			gbc.anchor = GridBagConstraints.WEST;
			String textKey = String.format("gui.dialog.recommender.initial_dialog.%s.text", item);
			dialog.add(new JLabel(I18N.getGUIMessage(textKey)), gbc);
		}

		// activate button
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		JButton activateButton = new JButton(new ResourceAction("recommender.activate_recommendations") {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Both values are set before saveParameters so the stored choice and the
				// initialized flag are written together.
				ParameterService.setParameterValue(PluginInitRecommender.PROPERTY_ENABLE_RECOMMENDATIONS, String.valueOf(true));
				ParameterService.setParameterValue(PluginInitRecommender.PROPERTY_INITIALIZED, String.valueOf(true));
				ParameterService.saveParameters();

				dialog.dispose();
			}
		});

		// do not activate button
		LinkLocalButton dontActivateButton = new LinkLocalButton(new ResourceAction("recommender.do_not_activate") {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Differs from the activate action only in storing false for the enable setting.
				ParameterService.setParameterValue(PluginInitRecommender.PROPERTY_INITIALIZED, String.valueOf(true));
				ParameterService.setParameterValue(PluginInitRecommender.PROPERTY_ENABLE_RECOMMENDATIONS, String.valueOf(false));
				ParameterService.saveParameters();

				dialog.dispose();
			}
		});

		gbc.gridy += 1;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.NONE;
		dialog.add(activateButton, gbc);
		gbc.gridy += 1;
		gbc.anchor = GridBagConstraints.NORTH;
		dialog.add(dontActivateButton, gbc);

		// show the dialog
		dialog.setLocationRelativeTo(ApplicationFrame.getApplicationFrame());
		// Called last so every component is already added; being modal, this call returns only
		// after a button disposes the dialog.
		dialog.setVisible(true);
	}

}
