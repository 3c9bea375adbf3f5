/*
 * Modal dialog shown before existing scores are discarded. It offers to proceed, to export the
 * scores through the owning ScoringView first, or to cancel. Each button sets the outcome and then
 * disposes the dialog. The caller reads wasCancelled after the dialog closes.
 */
package com.solrevex.extension.mdm.gui.deployment.scoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ScoringChangeConfirmation extends JDialog {

    private static final long serialVersionUID = 4281260801833713926L;
    private ScoringView parent;
    /**
     * Starts as true, so closing the window without pressing a button counts as a cancel.
     */
    private boolean cancelled = true;

    ScoringChangeConfirmation(Frame owner, ScoringView parent) {
        // The dialog is modal, so showing it blocks the caller until a button or the window close
        // disposes it.
        super(owner, "Discard Scores?", true);
        this.parent = parent;
        initGUI(owner);
    }

    private void initGUI(Frame owner) {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout());
        JLabel text = new JLabel("You have created scores which will be discarded.  What do you want to do?");
        text.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        add(text, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 16, 16, 16));
        JButton proceedButton = new JButton("Proceed");
        proceedButton.addActionListener(e -> {
            cancelled = false;
            setVisible(false);
            dispose();
        });
        buttonPanel.add(proceedButton);
        buttonPanel.add(Box.createHorizontalStrut(8));
        JButton exportScoresButton = new JButton("Export Scores...");
        exportScoresButton.addActionListener(e -> {
            cancelled = false;
            // Export counts as proceeding. The scores are exported before the dialog closes, so
            // the caller sees the outcome only after the export call returns.
            parent.exportScores();
            setVisible(false);
            dispose();
        });
        buttonPanel.add(exportScoresButton);
        buttonPanel.add(Box.createHorizontalStrut(8));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> {
            cancelled = true;
            setVisible(false);
            dispose();
        });
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Only meaningful after the dialog has closed; before that it is still the initial value,
     * true.
     */
    boolean wasCancelled() {
        return cancelled;
    }
}
