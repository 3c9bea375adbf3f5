package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The list of data sets, one entry per {@link DataPath}.
 *
 */
public class DataSetsPanel extends JPanel {

	/**
	 * Names the list of data sets. Each entry is one DataPath, and the newest is inserted at the
	 * top.
	 */
	private static final long serialVersionUID = 3822452836383595710L;

	private static final String DATA_SETS_TITLE = "Data Sets";

	private MainView mainDataView;

	private JList<DataPath> dataSetList;
	private DefaultListModel<DataPath> dataSetListModel;

	private int hoveredIndex = -1;

	private WebButton addDataButton;

	/**
	 * Forwards every selection change to mainDataView. getSelectedValue() gives null when the
	 * selection is cleared. addDataPath and deleteDataPath detach this listener, so selection
	 * changes made there do not reach mainDataView.
	 */
	private ListSelectionListener selectionListener = new ListSelectionListener() {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			mainDataView.setSelectedDataPath(dataSetList.getSelectedValue(), null);
		}
	};


	DataSetsPanel(final MainView mainDataView) {
		this.mainDataView = mainDataView;
		initGUI();
	}

	/**
	 * Sets up the layout and fills it with components.
	 */
	private void initGUI() {
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0f;
		c.weighty = 0.0f;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);

		TitleComponent titleLabel = new TitleComponent(ChartTools.NEUTRAL3_COLOR, this.getBackground());
		titleLabel.setTitle(DATA_SETS_TITLE);
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(titleLabel, c);

		add(Box.createVerticalStrut(39), c);

		// load data button
		addDataButton = new WebButton(new IconAction("Load Data", "add_data_icon_16.png",
				"add_data_highlight_icon_16.png",
				"add_data_disabled_icon_16.png",
				"add_data_white_icon_16.png") {
			private static final long serialVersionUID = 5558417059334615516L;

			@Override
			public void actionPerformed(ActionEvent e) {
				UsageStatistics.logTurboPrepAction(UsageStatistics.TP_LOAD_DATA_OPEN, "button");
				addNewData();
			}
		});
		addDataButton.setToolTipText("Loads a new data set from your repository and adds it to this list.");
		addDataButton.setHorizontalAlignment(SwingConstants.LEFT);
		addDataButton.setHighlighted(true);
		add(addDataButton, c);

		add(Box.createVerticalStrut(22), c);

		dataSetListModel = new DefaultListModel<>();
		dataSetList = new JList<DataPath>(dataSetListModel);
		dataSetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dataSetList.setBackground(getBackground());
		// highlighting a hovered row is done via adding a mouse motion listener
		dataSetList.addMouseMotionListener(new MouseAdapter() {

			@Override
			public void mouseMoved(MouseEvent me) {
				Point p = new Point(me.getX(), me.getY());
				// locationToIndex returns the nearest row, so the pointer below the last row still
				// hovers that row. It returns -1 only for an empty list. The renderer reads
				// hoveredIndex, and the list is repainted only when the hovered row changes.
				int index = dataSetList.locationToIndex(p);
				if (index != hoveredIndex) {
					hoveredIndex = index;
					dataSetList.repaint();
				}
			}
		});
		ExtendedJScrollPane listPane = new ExtendedJScrollPane(dataSetList);
		listPane.setBorder(null);
		listPane.setBackground(getBackground());
		listPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		c.weighty = 1.0f;
		add(listPane, c);

		// set up dataset cell renderer
		dataSetList.setCellRenderer(new DataSetsListRenderer(this));
		dataSetList.addListSelectionListener(selectionListener);
		dataSetList.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				potentiallyHandlePopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				potentiallyHandlePopup(e);
			}
		});
	}

	public DataPath getSelectedDataPath() {
		return dataSetList.getSelectedValue();
	}

	public void deleteDataPath(DataPath dataPath) {
		if (dataPath == null) {
			return;
		}

		// Temporarily remove the selection listener so the select event is not fired multiple times
		dataSetList.removeListSelectionListener(selectionListener);

		DataPath selectedDataPath = getSelectedDataPath();
		int selectedIndex = -1;

		// The old index is remembered only when the removed path is the selected one. Removing any
		// other entry leaves the selection to the JList.
		if (dataPath.equals(selectedDataPath)) {
			selectedIndex = dataSetList.getSelectedIndex();
		}

		dataSetListModel.removeElement(dataPath);

		if (dataSetListModel.getSize() > 0 && selectedIndex != -1) {
			// Keeps the old position, clamped to the new end. For example, removing the selected
			// third of three entries (index 2) leaves size 2, so index 1, the new last entry, is
			// selected.
			int newSelectionIndex = Math.max(0, Math.min(selectedIndex, dataSetListModel.getSize() - 1));
			dataSetList.setSelectedIndex(newSelectionIndex);
		}

		// Re-add selection listener and update highlights
		dataSetList.addListSelectionListener(selectionListener);
		updateAddDataHighlighting();
	}

	void updateDataPath(DataPath toUpdate) {
		// toUpdate must already be in the model (matched by equals). Otherwise indexOf returns -1
		// and setElementAt throws.
		int index = dataSetListModel.indexOf(toUpdate);
		dataSetListModel.setElementAt(toUpdate, index);
	}

	/**
	 * @return the number of data paths
	 */
	public int getNumberOfDataPaths() {
		return dataSetList.getModel().getSize();
	}

	public DataPath getDataPath(int index) {
		return dataSetListModel.get(index);
	}

	int getHoveredIndex() {
		return hoveredIndex;
	}

	/**
	 * Inserts at index 0 and selects the new entry. The listener is detached, so mainDataView is
	 * not notified of this selection.
	 */
	void addDataPath(DataPath dataPath) {
		// Temporarily remove the selection listener so the select event is not fired twice
		dataSetList.removeListSelectionListener(selectionListener);

		// Add DataPath
		dataSetListModel.insertElementAt(dataPath, 0);

		// Ensure selection
		dataSetList.setSelectedValue(dataPath, true);

		// Re-add selection listener and update highlights
		dataSetList.addListSelectionListener(selectionListener);
		updateAddDataHighlighting();
	}

	/**
	 * Checks for collisions with existing datapaths and returns a unique name for a given original
	 * DataPath name
	 */
	String createUniqueName(String originalName) {
		// Only entries with the same original name count. Example: existing "Iris", "Iris (2)" and
		// "Iris (4)" give used {2, 4} and max 4, so the result is "Iris (3)". A lone "Iris" gives
		// "Iris (2)". "Iris (2)" without a plain "Iris" returns "Iris" unchanged.
		int counter = 0;
		boolean originalNameUsed = false;
		int maxIntegerUsed = 0;
		Set<Integer> usedIntegers = new HashSet<>();
		for (int i = 0; i < dataSetListModel.getSize(); i++) {
			DataPath dataPath = dataSetListModel.get(i);
			// new Path has same original name
			if (dataPath.getOriginalName().equals(originalName)) {
				// if it was already transformed, parse the integer
				if (dataPath.getDataName().length() > dataPath.getOriginalName().length()) {
					// find the last parentheses in the name
					int p1Index = dataPath.getDataName().lastIndexOf('(');
					int p2Index = dataPath.getDataName().lastIndexOf(')');
					if (p1Index >= 0 && p2Index > p1Index) {
						int currentCounter = Integer.parseInt(dataPath.getDataName().substring(p1Index + 1, p2Index));
						usedIntegers.add(currentCounter);
						maxIntegerUsed = Math.max(currentCounter, maxIntegerUsed);
					}
				}
				// otherwise it is a collision with none transformed
				else {
					originalNameUsed = true;
				}
				counter++;
			}
		}

		// Collision with original name, name it with increment with the lowest unused number >= 2
		if (originalNameUsed && counter != 0) {
			// Gaps are filled lowest first, starting at 2.
			for (int i = 2; i <= maxIntegerUsed; i++) {
				if (!usedIntegers.contains(i)) {
					return originalName + " (" + i + ")";
				}
			}
			return originalName + " (" + (maxIntegerUsed == 0 ? 2 : maxIntegerUsed + 1) + ")";
		}

		// original name unused
		return originalName;
	}

	/**
	 * The button is highlighted only while the list is empty.
	 */
	private void updateAddDataHighlighting() {
		if (dataSetList.getModel().getSize() == 0) {
			addDataButton.setHighlighted(true);
		} else {
			addDataButton.setHighlighted(false);
		}
	}

	private void addNewData() {
		mainDataView.changeView(MainView.Views.IMPORT, null);
	}

	/**
	 * Checks if a popup should be shown and opens it if needed.
	 */
	private void potentiallyHandlePopup(MouseEvent e) {
		// filter right-clicks
		if (!e.isPopupTrigger()) {
			return;
		}
		// filter already consumed events
		if (e.isConsumed()) {
			return;
		}
		int itemIndexForPoint = dataSetList.locationToIndex(e.getPoint());
		if (itemIndexForPoint != -1) {
			// clicked into an existing list entry. Select it so we have it highlighted nicely when showing
			// the menu.
			dataSetList.setSelectedIndex(itemIndexForPoint);
		}
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.setBackground(Color.WHITE);
		boolean first = true;
		for (StandardActionBar.DataAction dataAction : StandardActionBar.DataAction.values()) {
			// OPEN_PROCESS is never offered in this menu.
			if (StandardActionBar.DataAction.OPEN_PROCESS.equals(dataAction)) {
				continue;
			}
			// A separator goes before each group start except the first item shown.
			if (!first && dataAction.isFirstInGroup()) {
				popupMenu.addSeparator();
			}
			Action action = dataAction.getAction();
			Icon icon = null;
			if (action instanceof IconAction) {
				icon = ((IconAction) action).getNormalIcon();
			}
			JMenuItem dataActionItem = new JMenuItem(action);
			if (icon != null) {
				// Only items that have an icon are drawn bold.
				dataActionItem.setFont(dataActionItem.getFont().deriveFont(Font.BOLD));
				dataActionItem.setIcon(icon);
			}
			dataActionItem.setForeground(WebButton.NORMAL_FONT_COLOR);
			dataActionItem.addActionListener(e1 -> {
				popupMenu.setVisible(false);
			});
			popupMenu.add(dataActionItem);
			first = false;
		}
		Component invoker = (Component) e.getSource();
		popupMenu.show(invoker, e.getX(), e.getY());
		e.consume();
	}
}
