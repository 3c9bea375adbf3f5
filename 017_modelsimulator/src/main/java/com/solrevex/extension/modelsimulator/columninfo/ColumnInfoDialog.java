package com.solrevex.extension.modelsimulator.columninfo;

import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog that shows information on a single named column.
 * <p>
 * It wraps a {@link ColumnInfoPanel} and allows the user to cycle through the columns by navigating with the
 * left / right arrows.
 *
 */
public class ColumnInfoDialog extends JDialog {

    private static final long serialVersionUID = -3531089845226356846L;

    /**
     * Creates a new {@link ColumnInfoDialog} for the given {@link PreparationStatistics}.
     *
     * @param owner
     *            the parent window
     * @param statistics
     *            the statistics to display
     * @param columnAttributeNameProvider
     *            provides the attribute names for the panel to access single columns
     * @param startingColumn
     *            the index of the column to display first
     */
    public ColumnInfoDialog(JFrame owner, PreparationStatistics statistics,
                            ColumnAttributeNameProvider columnAttributeNameProvider, int startingColumn) {
        // The dialog is modal, so setVisible(true) blocks the caller until the dialog is hidden or
        // disposed.
        super(owner, "Column Details", true);
        initGUI(owner, statistics, columnAttributeNameProvider, startingColumn);
    }

    private void initGUI(JFrame owner, PreparationStatistics statistics,
                         ColumnAttributeNameProvider columnAttributeNameProvider, int startingColumn) {
        // Closing through the window frame disposes the dialog, while the Close button below only
        // hides it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(Color.WHITE);

        // add column info panel
        ColumnInfoPanel columnInfoPanel = new ColumnInfoPanel(statistics, columnAttributeNameProvider, startingColumn, true);
        // The border line is requested, so a line is drawn above the column title inside this
        // dialog.
        getContentPane().add(columnInfoPanel, BorderLayout.CENTER);

        // add close button
        JPanel closeButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        closeButtonPanel.setBackground(Color.WHITE);
        closeButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(actionEvent -> setVisible(false));
        closeButtonPanel.add(closeButton);
        getContentPane().add(closeButtonPanel, BorderLayout.SOUTH);

        // The minimum of 750x570 is just below the initial 800x600, so the dialog can be shrunk
        // only slightly.
        setMinimumSize(new Dimension(750, 570));
        setSize(800, 600);
        // This must follow setSize because the position is computed from the current size,
        // centering the dialog on the owner.
        setLocationRelativeTo(owner);
    }
}
