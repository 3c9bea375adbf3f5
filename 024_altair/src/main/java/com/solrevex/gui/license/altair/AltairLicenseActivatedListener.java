/*
 * Responds when the preferred license parameter is switched to Altair units by showing a modal
 * dialog on the Swing event thread while a background worker tests the stored Altair license
 * configuration. When the test finishes, the dialog shows success or failure and relabels its
 * second button. After the dialog closes, the code may open the Altair configuration dialog and
 * then offers a restart. An AtomicBoolean carries the user's choice from a button action to the
 * code that runs after the blocking dialog call.
 */
package com.solrevex.gui.license.altair;

import com.solrevex.altair.license.AltairLicenseTools;
import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.MultiSwingWorker;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ButtonDialog;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.parameter.ParameterChangeListener;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Informs the user if a new Altair configuration has been activated and optionally lets him change the config.
 *
 */
class AltairLicenseActivatedListener implements ParameterChangeListener {

    @Override
    public void informParameterChanged(String key, String value) {
        // Nothing happens unless an application frame exists and both key and value match these
        // exact strings.
        if (ApplicationFrame.getApplicationFrame() != null
                && "solrevex.license.preferred_license".equals(key)
                && "Altair Units".equals(value)) {
            SwingUtilities.invokeLater(() -> {
                AtomicBoolean showConfigDialog = new AtomicBoolean(false);
                // These first actions only give the buttons an initial form; the real actions need
                // the built dialog to dispose it, so they are set afterwards.
                JButton configureNow = new JButton(new ResourceAction("altair_license_activate.configure") {
                });
                JButton skipConfigure = new JButton(new ResourceAction("altair_license_activate.skip") {
                });
                JLabel statusLabel = new ResourceLabel("altair_license_activate.testing");
                statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
                ButtonDialog dialog = new ButtonDialog.ButtonDialogBuilder("altair_license_activate")
                        .setModalityType(Dialog.ModalityType.APPLICATION_MODAL)
                        .setContent(statusLabel, 4)
                        .setButtons(configureNow, skipConfigure)
                        .setOwner(SolreVexGUI.getMainFrame())
                        .build();
                configureNow.setAction(new ResourceAction("license.configure_altair") {
                    @Override
                    protected void loggedActionPerformed(ActionEvent e) {
                        // The flag is set before dispose so that, once setVisible(true) below
                        // returns, the configuration dialog is opened.
                        showConfigDialog.set(true);
                        dialog.dispose();
                    }
                });
                skipConfigure.setAction(new ResourceAction("altair_license_activate.skip") {
                    @Override
                    protected void loggedActionPerformed(ActionEvent e) {
                        // Hiding the dialog also ends the modal wait, so control continues below
                        // with the flag still false.
                        dialog.setVisible(false);
                    }
                });
                new MultiSwingWorker<Boolean, Void>() {
                    @Override
                    protected Boolean doInBackground() {
                        // The test counts as passed only when applyConfig returns null; any
                        // non-null result is treated as failure.
                        return AltairLicenseTools.applyConfig(AltairLicenseTools.readLicenseConfig()) == null;
                    }

                    @Override
                    protected void done() {
                        // An interrupted or failed background task leaves success false, so the
                        // dialog shows the failure state and the exception is logged.
                        boolean success = false;
                        try {
                            success = get();
                        } catch (InterruptedException | ExecutionException e) {
                            LogService.getRoot().log(Level.WARNING, "Altair License Test failed.", e);
                        }
                        if (success) {
                            statusLabel.setText(I18N.getGUILabel("altair_license_activate.success.label"));
                            statusLabel.setIcon(SwingTools.createIcon(I18N.getGUILabel("altair_license_activate.success.icon")));
                            // Swapping in a new action relabels the second button from skip to ok;
                            // like the failure branch's ignore action, it only disposes the
                            // dialog.
                            skipConfigure.setAction(new ResourceAction("altair_license_activate.ok") {
                                @Override
                                protected void loggedActionPerformed(ActionEvent e) {
                                    dialog.dispose();
                                }
                            });
                        } else {
                            statusLabel.setText(I18N.getGUILabel("altair_license_activate.failure.label"));
                            statusLabel.setIcon(SwingTools.createIcon(I18N.getGUILabel("altair_license_activate.failure.icon")));
                            skipConfigure.setAction(new ResourceAction("altair_license_activate.ignore") {
                                @Override
                                protected void loggedActionPerformed(ActionEvent e) {
                                    dialog.dispose();
                                }
                            });
                        }
                    }
                }.start();
                // Blocks here because the dialog is application modal; done() can still update the
                // label on the event thread while it is shown.
                dialog.setVisible(true);
                if (showConfigDialog.get()) {
                    new AltairLicenseConfigDialog(AltairLicenseTools.readLicenseConfig()).showAndWait(ApplicationFrame.getApplicationFrame(), "altair_license_config.save");

                }
                // The restart prompt appears after every path through the dialog, whether the user
                // configured, skipped or ignored; answering yes calls exit(true) on the main
                // frame.
                if (SwingTools.showConfirmDialog(ApplicationFrame.getApplicationFrame(), "settings_changed.restart",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    SolreVexGUI.getMainFrame().exit(true);
                }
            });
        }
    }

    /**
     * Saving parameters requires no action here.
     */
    @Override
    public void informParameterSaved() {

    }

}
