/*
 * Renders each DataPathOperator in the history list as a bold name above its annotation, with a
 * 6-pixel left bar whose colour marks the row as selected, hovered or plain. The single renderer
 * panel is reused for every row: getListCellRendererComponent fills and restyles it, then returns
 * it for painting. The hovered row comes from the owning HistoryPanel, whose mouse-motion listener
 * stores the index and repaints the list when it changes.
 */
package com.solrevex.extension.modelsimulator.preparation;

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

class HistoryListRenderer extends JPanel implements ListCellRenderer<DataPathOperator> {

	private static final long serialVersionUID = -5315452804333757801L;

	/**
	 * The three bars share the same width so rows keep their alignment as their state changes;
	 * only the colour differs.
	 */
	private static final Border SELECTION_BORDER = BorderFactory.createMatteBorder(0, 6, 0, 0,
			ChartTools.HIGHLIGHT_COLOR);

	private static final Border NORMAL_BORDER = BorderFactory.createMatteBorder(0, 6, 0, 0,
			ChartTools.TABLE_ALTERNATIVE1_COLOR);

	private static final Border HOVERED_BORDER = BorderFactory.createMatteBorder(0, 6, 0, 0,
			ChartTools.NORMAL_COLOR);

	private JPanel contentPanel;
	private JLabel nameLabel;
	private JLabel descriptionLabel;
	private HistoryPanel historyPanel;

	/**
	 * Creates a new renderer for this list.
	 */
	HistoryListRenderer(final HistoryPanel historyPanel) {
		this.historyPanel = historyPanel;
		initGUI();
	}

	/**
	 * Set up the internal UI.
	 */
	private void initGUI() {
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		setLayout(new BorderLayout());

		contentPanel = new JPanel();
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setLayout(new BorderLayout());
		// This starting border is only a placeholder, since every render call replaces it with one
		// of the three shared borders.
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
	public Component getListCellRendererComponent(JList<? extends DataPathOperator> list, DataPathOperator value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// Selection wins over hover: a selected row under the mouse keeps the selection bar.
		if (isSelected) {
			nameLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
			contentPanel.setBorder(SELECTION_BORDER);
		} else {
			nameLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
			// An index of -1 (mouse outside all rows) matches no row, so every unselected row gets
			// the plain bar.
			if (historyPanel.getHoveredIndex() == index) {
				contentPanel.setBorder(HOVERED_BORDER);
			} else {
				contentPanel.setBorder(NORMAL_BORDER);
			}
		}

		nameLabel.setText(value.getName());
		descriptionLabel.setText(value.getAnnotation());
		// The same instance is returned for every row, so each call must set the name colour, the
		// border and both texts; anything left unset would carry over from the row painted before.
		return this;
	}
}
