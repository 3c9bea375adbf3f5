/*
 * Shows a modal dialog that asks the user whether to turn on recommendations, built and displayed
 * from the constructor. The description text and the first button depend on whether the active
 * license is a starter license. For starter licenses, the button leads to an onboarding dialog
 * that opens a fresh InitialDialog after success. Otherwise the user can enable recommendations or
 * decline. Both of these choices set the hidden initialized flag and save the settings, and
 * PluginInitRecommender's change listener forwards the change to the recommendation model.
 */
package com.solrevex.gui;

import com.solrevex.PluginInitRecommender;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.gui.license.onboarding.OnboardingDialog;
import com.solrevex.gui.license.onboarding.OnboardingManager;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.tools.I18N;
import com.solrevex.tools.ParameterService;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The initial dialog to get activation of the "Recommend me" plugin.
 */
public class InitialDialog {

    /**
     * Kept as a field because the button listeners are created before the dialog is built. They
     * can only run once it is shown, so the field is set by then.
     */
    private ButtonDialog dialog;

    public InitialDialog() {
        setupGUI();
    }

    private void setupGUI() {
        ButtonDialog.ButtonDialogBuilder builder = new ButtonDialog.ButtonDialogBuilder("recommender.initial_dialog");
        builder.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        JPanel mainPanel = new JPanel(new GridBagLayout());
        JPanel outerPanel = new JPanel(new GridBagLayout());
        // This single license check chooses both the description text and what the activate button
        // does.
        boolean isNoCommunityMember = LicenseManagerRegistry.INSTANCE.get().getActiveLicense(ProductConstraintManager.INSTANCE.getProduct()).isStarterLicense();

        // The preview image name comes from the GUI resource bundle, so it can differ per locale.
        ImageIcon previewIcon = SwingTools.createIcon("preview/" + I18N.getGUIMessage("gui.dialog.recommender.initial_dialog.preview_icon.icon"));
        JLabel previewLabel = new JLabel(previewIcon);
        previewLabel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));

        // One constraints object is reused for every cell, so each later change carries over to
        // the cells added after it.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(previewLabel, gbc);
        // The preview panel takes row 0 of the outer panel with the same weights and insets, so it
        // absorbs any extra space.
        outerPanel.add(mainPanel, gbc);

        String description;
        if (isNoCommunityMember) {
            description = I18N.getGUILabel("recommender.initial_dialog_no_member.submit");
        } else {
            description = I18N.getGUILabel("recommender.initial_dialog.submit");
        }
        JLabel descriptionLabel = new JLabel(description);

        // The description goes in the next row without weights or fill, so it keeps its natural
        // size, left-aligned.
        gbc.insets = new Insets(10, 15, 15, 5);
        gbc.gridy++;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        outerPanel.add(descriptionLabel, gbc);

        JButton activateButton;
        //if we have a starter licences, the button should redirect the user to a new flow, for activating the recommender
        if (isNoCommunityMember) {
            activateButton = new JButton(I18N.getGUIMessage("gui.action.recommender.join_community.label"));
            activateButton.setIcon(SwingTools.createIcon("24/" + I18N.getGUIMessage("gui.action.recommender.join_community.icon")));
            activateButton.setToolTipText(I18N.getGUIMessage("gui.action.recommender.join_community.tip"));
            activateButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // This dialog is closed before onboarding starts. After a successful
                    // onboarding, a new InitialDialog is built, which reads the active license
                    // again.
                    dialog.dispose();
                    OnboardingDialog onboardingDialog = new OnboardingDialog(OnboardingManager.WelcomeType.COMMUNITY_FEATURE);
                    onboardingDialog.setAfterSuccessAction(new Runnable() {
                        @Override
                        public void run() {
                            new InitialDialog();
                        }
                    });
                    onboardingDialog.showWelcomeCard();
                    onboardingDialog.setVisible(true);
                }
            });
        } else {

            activateButton = new JButton(I18N.getGUIMessage("gui.action.recommender.activate_recommendations.label"));
            activateButton.setIcon(SwingTools.createIcon("24/" + I18N.getGUIMessage("gui.action.recommender.activate_recommendations.icon")));
            activateButton.setToolTipText(I18N.getGUIMessage("gui.action.recommender.activate_recommendations.tip"));
            activateButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Both flags are set, then saved so the choice persists. The change listener
                    // then enables the model and triggers a fetch.
                    ParameterService.setParameterValue(PluginInitRecommender.PROPERTY_ENABLE_RECOMMENDATIONS, String.valueOf(true));
                    ParameterService.setParameterValue(PluginInitRecommender.PROPERTY_INITIALIZED, String.valueOf(true));
                    ParameterService.saveParameters();
                    dialog.dispose();
                }
            });
        }

        JButton dontActivateButton = new JButton(I18N.getGUIMessage("gui.action.recommender.do_not_activate.label"));
        dontActivateButton.setToolTipText(I18N.getGUIMessage("gui.action.recommender.do_not_activate.tip"));
        dontActivateButton.setIcon(SwingTools.createIcon("24/" + I18N.getGUIMessage("gui.action.recommender.do_not_activate.icon")));
        dontActivateButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Declining only marks the question as answered and leaves the enable setting as
                // it was.
                ParameterService.setParameterValue(PluginInitRecommender.PROPERTY_INITIALIZED, String.valueOf(true));
                ParameterService.saveParameters();
                dialog.dispose();
            }
        });

        builder.setButtons(new AbstractButton[]{activateButton, dontActivateButton});
        builder.setContent(outerPanel, 8);
        builder.setOwner(ApplicationFrame.getApplicationFrame());

        dialog = builder.build();
        dialog.setResizable(false);
        dialog.setVisible(true);
    }
}
