package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * A panel that shows a title and the list of transformations.
 *
 */
public class HistoryPanel extends JPanel {

	private static final long serialVersionUID = 6795612492389394571L;

	/**
	 * Stays null when the panel was built with no transformations. addSelectionListener,
	 * getSelectedIndex and getNumberOfEntries check for this.
	 */
	private JList<DataPathOperator> transformationList;
	private int hoveredIndex = -1;

	/**
	 * Creates a new history panel with the given title and the list of previous transformations.
	 *
	 * @param title
	 *            the title of this panel. The title should state what kind of transformations are
	 *            shown here.
	 * @param allTransformations
	 *            the transformations, displayed here
	 *
	 */
	public HistoryPanel(String title, List<DataPathOperator> allTransformations) {
		initGUI(title, allTransformations);
	}

	private void initGUI(String title, List<DataPathOperator> allTransformations) {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JLabel titleLabel = new JLabel(title);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 20f));
		titleLabel.setForeground(ChartTools.HIGHLIGHT_COLOR);
		titleLabel.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(1, 0, 0, 0, ChartTools.NEUTRAL_LIGHT_COLOR),
					BorderFactory.createEmptyBorder(10, 10, 6, 10)));
		add(titleLabel, BorderLayout.NORTH);

		// With an empty list, a message label takes the center instead of the list.
		if (allTransformations.size() == 0) {
			JLabel emptyLabel = new JLabel("No transformations yet!");
			emptyLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
			add(emptyLabel, BorderLayout.CENTER);
		} else {
			DefaultListModel<DataPathOperator> transformationListModel = new DefaultListModel<>();
			for (DataPathOperator dataPathOperator : allTransformations) {
				transformationListModel.addElement(dataPathOperator);
			}
			transformationList = new JList<>(transformationListModel);
			transformationList.setBackground(Color.WHITE);
			transformationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			transformationList.setCellRenderer(new HistoryListRenderer(this));
			// Tracks the row under the pointer for HistoryListRenderer. The list is repainted only
			// when that row changes.
			transformationList.addMouseMotionListener(new MouseAdapter() {

				@Override
				public void mouseMoved(MouseEvent me) {
					Point p = new Point(me.getX(), me.getY());
					int index = transformationList.locationToIndex(p);
					if (index != hoveredIndex) {
						hoveredIndex = index;
						transformationList.repaint();
					}
				}
			});
			ExtendedJScrollPane transformationListPane = new ExtendedJScrollPane(transformationList);
			transformationListPane.setBackground(Color.WHITE);
			// The viewport is colored too, so the area below the last row matches the list.
			transformationListPane.getViewport().setBackground(Color.WHITE);
			// The empty border gives 10 px padding on the left, right and bottom sides.
			transformationListPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
			transformationListPane.setHorizontalScrollBarPolicy(ExtendedJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			add(transformationListPane, BorderLayout.CENTER);
		}
	}

	/**
	 * Adds a {@link ListSelectionListener} to the list in this panel.
	 *
	 * @param listener the listener to add
	 */
	public void addSelectionListener(ListSelectionListener listener) {
		if (transformationList != null) {
			transformationList.addListSelectionListener(listener);
		}
	}

	/**
	 * Returns the currently selected index of the transformation list.
	 */
	public int getSelectedIndex() {
		// Returns -1 when no entry is selected.
		if (transformationList == null) {
			return -1;
		}
		return transformationList.getSelectedIndex();
	}

	/**
	 * @return the number of history entries
	 */
	public int getNumberOfEntries() {
		if (transformationList == null) {
			return 0;
		}
		return transformationList.getModel().getSize();
	}

	int getHoveredIndex() {
		return hoveredIndex;
	}
}
