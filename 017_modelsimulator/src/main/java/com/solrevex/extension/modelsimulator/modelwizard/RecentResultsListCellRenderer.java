/*
 * Draws each recent-results repository location in a list as a bold name above its absolute
 * location, with a shared HTML tooltip. A single panel is reused for every cell and rewritten on
 * each call. The left border colour marks the entry whose index matches the hover index tracked by
 * DataChooserStep, not the list's selection.
 */
package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.repository.RepositoryLocation;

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
 * Renders a cell entry for the list of recent result entries.
 */
public class RecentResultsListCellRenderer extends JPanel implements ListCellRenderer<RepositoryLocation> {

	private static final long serialVersionUID = -6513046221865218202L;

	/**
	 * Both borders draw a 6-pixel left strip that replaces the 4-pixel highlight border set up in
	 * initGUI from the first render on; only the colour differs between the normal and hovered
	 * states.
	 */
	private static final Border NORMAL_BORDER = BorderFactory.createMatteBorder(0, 6, 0, 0,
			ChartTools.TABLE_ALTERNATIVE1_COLOR);
	private static final Border HOVERED_BORDER = BorderFactory.createMatteBorder(0, 6, 0, 0, ChartTools.NORMAL_COLOR);

	private JPanel contentPanel;
	private JLabel nameLabel;
	private JLabel descriptionLabel;

	private DataChooserStep dataChooserStep;

	RecentResultsListCellRenderer(DataChooserStep dataChooserStep) {
		this.dataChooserStep = dataChooserStep;
		initGUI();
	}

	private void initGUI() {
		setBorder(BorderFactory.createEmptyBorder(7, 0, 7, 0));
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(BorderFactory.createMatteBorder(0, 4, 0, 0, ChartTools.HIGHLIGHT_COLOR));
		add(contentPanel, BorderLayout.CENTER);

		nameLabel = new JLabel();
		nameLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 0));
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 14.0f));
		nameLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		contentPanel.add(nameLabel, BorderLayout.NORTH);

		descriptionLabel = new JLabel();
		descriptionLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 2, 0));
		descriptionLabel.setForeground(ChartTools.NEUTRAL2_COLOR);
		contentPanel.add(descriptionLabel, BorderLayout.SOUTH);
	}

	/**
	 * The same component is returned for every row, so every visual property is set again here to
	 * keep one cell's state from carrying into the next.
	 */
	@Override
	public Component getListCellRendererComponent(JList<? extends RepositoryLocation> list, RepositoryLocation value,
			int index, boolean isSelected, boolean cellHasFocus) {
		nameLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		// Hover is taken from DataChooserStep's hovered index; isSelected and cellHasFocus are not
		// used.
		if (dataChooserStep.getResultsHoveredIndex() == index) {
			contentPanel.setBorder(HOVERED_BORDER);
		} else {
			contentPanel.setBorder(NORMAL_BORDER);
		}

		// The tooltip goes on both labels and on the panel, so it appears wherever the pointer
		// rests inside the cell.
		String tooltip = "<html><b>" + value.getName() + "</b><br />" + value.getAbsoluteLocation()
				+ "<br /><i>Double click this entry to load the results.</i></html>";
		nameLabel.setText(value.getName());
		nameLabel.setToolTipText(tooltip);
		descriptionLabel.setText(value.getAbsoluteLocation());
		descriptionLabel.setToolTipText(tooltip);
		setToolTipText(tooltip);

		return this;
	}
}
