/*
 * Renders each recent entry as a bold name above its path, inside a panel whose left matte border
 * color shows the row state. Selected takes precedence, then hovered (read from the owning
 * RecentDataListPanel's hovered index), otherwise normal. One component instance is reused for
 * every cell, so each call resets the name color, the border, both texts and the tooltips.
 */
package com.solrevex.extension.modelsimulator.ui.recent;

import com.solrevex.extension.modelsimulator.tools.ChartTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * A cell renderer to show the name and path of the recent files in the list. Also takes care of the
 * highlighting.
 */

class RecentDataSetListRenderer extends JPanel implements ListCellRenderer<RecentDataListEntry> {

    private static final long serialVersionUID = -6513046221865218202L;

    /**
     * All three state borders are 6 pixels wide on the left, so switching between states does not
     * shift the text.
     */
    private static final Border SELECTION_BORDER = BorderFactory.createMatteBorder(0, 6, 0, 0,
            ChartTools.HIGHLIGHT_COLOR);
    private static final Border NORMAL_BORDER = BorderFactory.createMatteBorder(0, 6, 0, 0,
            ChartTools.TABLE_ALTERNATIVE1_COLOR);
    private static final Border HOVERED_BORDER = BorderFactory.createMatteBorder(0, 6, 0, 0, ChartTools.NORMAL_COLOR);

    // background, for hover and selection etc.
    private JPanel contentPanel;

    private JLabel nameLabel;
    private JLabel descriptionLabel;

    private RecentDataListPanel recentDataListPanel;

    /**
     * Constructor, needs the list panel only as reference for the hovered state.
     *
     * @param recentDataListPanel
     *            the parent
     */
    RecentDataSetListRenderer(RecentDataListPanel recentDataListPanel, Color bgColor) {
        this.recentDataListPanel = recentDataListPanel;
        initGUI(bgColor);
    }

    private void initGUI(Color bgColor) {
        setBorder(BorderFactory.createEmptyBorder(7, 0, 7, 0));
        setLayout(new BorderLayout());
        setBackground(bgColor);

        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBackground(bgColor);
        // This 4-pixel border is replaced by one of the 6-pixel state borders on the first render
        // call.
        contentPanel.setBorder(BorderFactory.createMatteBorder(0, 4, 0, 0, ChartTools.HIGHLIGHT_COLOR));
        add(contentPanel, BorderLayout.CENTER);

        nameLabel = new JLabel();
        nameLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 0));
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 14f));
        nameLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
        contentPanel.add(nameLabel, BorderLayout.NORTH);

        descriptionLabel = new JLabel();
        descriptionLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 2, 0));
        descriptionLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
        contentPanel.add(descriptionLabel, BorderLayout.SOUTH);
    }

    @Override
    public Component getListCellRendererComponent(final JList<? extends RecentDataListEntry> list,
            final RecentDataListEntry value, final int index, final boolean isSelected, boolean cellHasFocus) {

        // Selection takes precedence over hover: a selected row under the pointer keeps the
        // selection border and the highlight-colored name.
        if (isSelected) {
            nameLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
            contentPanel.setBorder(SELECTION_BORDER);
        } else {
            nameLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
            // The hovered index comes from the panel's mouse listener; -1 matches no row.
            if (recentDataListPanel.getHoveredIndex() == index) {
                contentPanel.setBorder(HOVERED_BORDER);
            } else {
                contentPanel.setBorder(NORMAL_BORDER);
            }
        }

        // The HTML tooltip combines the name, the path and a double-click hint. It is set on both
        // labels and on the panel, so it appears wherever the pointer rests within the cell.
        String tooltip = "<html><b>" + value.getEntryName() + "</b><br />" + value.getAbsoluteRepositoryPath()
                + "<br /><i>Double click this entry to load this data set.</i></html>";

        nameLabel.setText(value.getEntryName());
        nameLabel.setToolTipText(tooltip);
        descriptionLabel.setText(value.getAbsoluteRepositoryPath());
        descriptionLabel.setToolTipText(tooltip);
        setToolTipText(tooltip);

        // Returns this shared panel; JList paints it once per cell, so nothing may carry over from
        // one call to the next.
        return this;
    }

}
