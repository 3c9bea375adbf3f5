package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.columninfo.ColumnInfoDialog;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.ClearFieldAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.TextFieldWithAction;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * A panel containing the column list with a filter text box.
 *
 */
public class ColumnNamePanel extends JPanel {

	private static final long serialVersionUID = 114545270288966635L;

	/**
	 * Above this number of total attribute names, filtering will only be applied on enter.
	 */
	private static final int MAX_REAL_TIME_FILTERING = 10_000;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";
	private static final String SORTING_ICON_NAME = "sorting_16.png";

	private JTextField filterField;
	private JToggleButton sortingButton;
	private JList<SelectedColumn> columnList;

	private ColumnNamePanelModel model;
	private PreparationStatistics statistics;

	/**
	 * Creates a new panel with a text field at the top and a scroll pane with the list below.
	 *
	 * @param transferHandler the drag handler to apply for the list
	 */
	public ColumnNamePanel(ColumnNameTransferHandler transferHandler) {
		initGUI(transferHandler);
	}

	private void initGUI(ColumnNameTransferHandler transferHandler) {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);
		c.gridwidth = GridBagConstraints.REMAINDER;

		// Top panel filter panel
		Box filterPanel = new Box(BoxLayout.X_AXIS);
		filterPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 8, 4));

		URL sortingIconURL = Tools.getResource(this.getClass().getClassLoader(), RESOURCE_PREFIX, SORTING_ICON_NAME);
		ImageIcon sortingIcon = new ImageIcon(sortingIconURL);
		sortingButton = new JToggleButton(sortingIcon);
		sortingButton.setToolTipText("Press this button to sort the list of columns alphabetically in ascending order.");

		filterField = new FilterTextField(12);
		filterField.setText("");
		filterField.setToolTipText("Enter a search text here to filter the columns below.");
		SwingTools.setPrompt("Search text", filterField);
		filterField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// The model stays null until updateDataPath runs, so every handler has to check
				// it.
				if (model != null) {
					// Below 10,000 columns the list is filtered on each key release. From 10,000
					// up, filtering runs only when Enter is pressed.
					if (model.getTotalNumberOfColumns() < MAX_REAL_TIME_FILTERING) {
						model.applyFilter(filterField.getText(), sortingButton.isSelected());
					} else {
						// number of columns is high, only filter on enter
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							model.applyFilter(filterField.getText(), sortingButton.isSelected());
						}
					}
				}
			}
		});
		// action to directly apply the filter
		TextFieldWithAction filterActionField = ClearFieldAction.generateClearActionField(filterField, () -> {
			// This callback filters at once, whatever the column count.
			if (model != null) {
				model.applyFilter(filterField.getText(), sortingButton.isSelected());
			}
		});

		sortingButton.addActionListener((e) -> {
			if (model != null) {
				model.applyFilter(filterField.getText(), sortingButton.isSelected());
			}
			// Filtering and sorting reorder the rows. A kept selection index would then point at a
			// different column.
			columnList.getSelectionModel().clearSelection();
		});

		filterPanel.add(filterActionField);
		filterPanel.add(Box.createHorizontalStrut(10));
		filterPanel.add(sortingButton);
		add(filterPanel, c);

		// column list
		columnList = new JList<>();
		columnList.setBackground(getBackground());
		columnList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		columnList.setCellRenderer(new ColumnNameListRenderer());
		ExtendedJScrollPane columnListPane = new ExtendedJScrollPane(columnList);
		columnListPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		columnListPane.setBackground(getBackground());
		columnListPane.getViewport().setBackground(getBackground());
		columnListPane.setBorder(null);
		// Only the list row gets vertical weight, so it takes all extra height and the filter row
		// keeps its preferred height.
		c.weighty = 1;
		add(columnListPane, c);

		// context menu on column names
		columnList.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger comes on press on some platforms and on release on others, so
				// both events are checked.
				potentiallyHandlePopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				potentiallyHandlePopup(e);
			}

			private void potentiallyHandlePopup(MouseEvent e) {
				// A consumed event is skipped so the menu is not opened twice for one click.
				if (e.isPopupTrigger() && !e.isConsumed()) {
					final int index = columnList.locationToIndex(e.getPoint());
					// locationToIndex returns -1 on an empty list, and this check also guards the
					// bounds.
					if (index >= 0 && index < columnList.getModel().getSize()) {
						// Selects the clicked row so the user sees which column the menu refers
						// to.
						columnList.setSelectedIndex(index);

						// create context menu
						JPopupMenu popupMenu = new JPopupMenu();
						popupMenu.setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createLineBorder(ChartTools.NEUTRAL3_COLOR),
								BorderFactory.createEmptyBorder(2, 5, 2, 5)));
						popupMenu.setBackground(Color.WHITE);

						class ShowInfoAction extends AbstractAction {

							private static final long serialVersionUID = -7475385510523557301L;

							ShowInfoAction() {
								super("Show details...");
								putValue(SHORT_DESCRIPTION,
										"Shows a dialog with charts for the data distribution and additional details.");
							}

							@Override
							public void actionPerformed(ActionEvent e) {
								// show statistics dialog
								ColumnInfoDialog infoDialog = new ColumnInfoDialog(
										PluginInitModelSimulator.getMainApplicationFrame(), statistics,
										new ListModelAttributeNameProvider(model), index);
								infoDialog.setVisible(true);
							}

						}

						WebButton showInfoButton = new WebButton(new ShowInfoAction());
						// The button is not a menu item, so the popup does not close by itself
						// after the action.
						showInfoButton.addActionListener((a) -> popupMenu.setVisible(false));

						popupMenu.add(showInfoButton);

						// show context menu
						Component invoker = (Component) e.getSource();
						popupMenu.show(invoker, e.getX(), e.getY());

						// Marks the trigger as handled so the matching press or release does not
						// open a second menu.
						e.consume();
					}
				}
			}
		});

		// drag attributes to the drop targets
		columnList.setDragEnabled(true);
		columnList.setTransferHandler(transferHandler);
	}

	/**
	 * Fully enables or disables the panel (all child components).
	 *
	 * @param enabled
	 *            {@code true} enables, {@code false} disables
	 */
	public void setAllEnabled(boolean enabled) {
		// Disabling the list also switches the renderer to its neutral colours.
		filterField.setEnabled(enabled);
		sortingButton.setEnabled(enabled);
		columnList.setEnabled(enabled);
	}

	/**
	 * Updates the column list and statistics from the given data path.
	 *
	 * @param dataPath
	 *            the data path providing the current example set
	 */
	public void updateDataPath(DataPath dataPath) {
		// Each call builds a new model and drops the previous filter text but keeps the sort toggle.
		ExampleSet exampleSet = dataPath.getCurrentExampleSet();
		statistics = dataPath.getStatistics();
		// allSize is used only as the initial capacity. The list holds exactly what the loop adds.
		List<SelectedColumn> names = new ArrayList<>(exampleSet.getAttributes().allSize());
		for (Attribute attribute : exampleSet.getAttributes()) {
			names.add(new SelectedColumn(attribute.getName(), attribute.getValueType()));
		}
		model = new ColumnNamePanelModel(names);
		columnList.setModel(model);
		// Clears the filter text. The new model already shows every column, so only the sort
		// order is applied here.
		filterField.setText(null);
		if (sortingButton.isSelected()) {
			model.applyFilter(filterField.getText(), true);
		}
	}
}
