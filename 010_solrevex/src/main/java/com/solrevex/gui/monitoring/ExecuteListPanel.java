package com.solrevex.gui.monitoring;

import com.solrevex.gui.monitoring.model.MonitoringModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.ResourceLabel;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.job.monitoring.entity.ExecuteEntry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * * GUI panel for managing and showing executes.
 *
 */
public class ExecuteListPanel extends JPanel {

	private static final long serialVersionUID = -618836902463186694L;

	// show more and less button
	private static final Dimension DIMENSION_MORE_LESS_BUTTON = new Dimension(100, 25);
	// limits of the amount of visible execute panels
	private static final int ENHANCED_SIZE = 5;
	// colors used for coloring every second execute panel
	private static final Color COLOR_ROW_1 = UIManager.getColor("Panel.background");
	private static final Color COLOR_ROW_2 = Color.WHITE;

	/** list of all managed {@link ExecutePanel}s. **/
	private List<ExecutePanel> executePanelList = new LinkedList<>();
	/** list of all execute entries which have been extracted from the monitoring log **/
	private List<ExecuteEntry> executeEntries;

	/** buttons for increasing and decreasing the number of relevant visible executes. **/
	private LinkLocalButton showMoreButton, showLessButton;
	private ResourceLabel showMoreLabel, showLessLabel;

	/** model of all extracted and updated executes. **/
	private MonitoringModel model;
	/** location of this process **/
	private String processLocation;
	/** the amount of currently visible executes **/
	private int currentVisibleSize;

	/**
	 * indicates whether the GUI of this panel has been fully initialized or has to be until first
	 * usage.
	 **/
	private boolean isInitialized;

	/**
	 * Creates a new uninitialized instance of this class. A call to {@link #showGui()} is required
	 * for full initialization.
	 * 
	 * @param model
	 *            the model of all extracted / updated executes and used filters / sorters
	 * @param processLocation
	 *            the process location this execute list is visualizing
	 */
	public ExecuteListPanel(MonitoringModel model, String processLocation) {
		this.model = model;
		this.processLocation = processLocation;
	}

	/**
	 * Creates the GUI including all executes matching the current filter and sorter.
	 * 
	 * @param executeEntries
	 *            list of {@link ExecuteEntry} items for which the gui is initialized.
	 */
	private void initGUI(List<ExecuteEntry> executeEntries) {
		// build execute panels
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Copied so that entries prepended by addExecutes stay out of the caller's list. The index
		// of each entry must match the index of its panel in executePanelList.
		this.executeEntries = new LinkedList<ExecuteEntry>(executeEntries);
		executePanelList.clear();

		// The button panel is added first. Execute panels are inserted before it at their list
		// index, which keeps the buttons below the rows.
		add(createMoreAndLessButton());

		updateGUI();

		// finish GUI
		isInitialized = true;
	}

	/**
	 * Updates the GUI to match the current sorting and filtering.
	 * */
	private void updateGUI() {
		// initially all panels are visible. Reduce them to model size (could be reduced after an
		// update with less elements)
		if (model.getVisibleSize(processLocation) < ENHANCED_SIZE) {
			// A remembered size below ENHANCED_SIZE is replaced by the filtered entry count of
			// this process. setExecutesVisible still raises it to at least 5.
			model.setVisibleSize(processLocation, model.getFilteredModel(processLocation).size());
		}

		setExecutesVisible(model.getVisibleSize(processLocation), true);
		colorRows();
		updateMoreAndLessButtons();
	}

	/**
	 * Creates the panel holding the buttons to show more or less relevant executes, together with
	 * their disabled label counterparts.
	 **/
	private JComponent createMoreAndLessButton() {
		JPanel panel = new JPanel(new FlowLayout());
		panel.setMaximumSize(new Dimension(3 * DIMENSION_MORE_LESS_BUTTON.width, DIMENSION_MORE_LESS_BUTTON.height));

		showMoreButton = new LinkLocalButton(new ResourceAction(true, "cloud_monitor.execute_list.show_more") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Shows five more filtered executes, e.g. 10 visible become 15.
				setExecutesVisible(currentVisibleSize + ENHANCED_SIZE, true);
				colorRows();
				updateMoreAndLessButtons();

				revalidate();
			}

		});

		showMoreButton.setMinimumSize(DIMENSION_MORE_LESS_BUTTON);
		showMoreButton.setPreferredSize(DIMENSION_MORE_LESS_BUTTON);

		showMoreLabel = new ResourceLabel("cloud_monitor.execute_list.show_more");
		showMoreLabel.setForeground(Color.lightGray);
		showMoreLabel.setMinimumSize(DIMENSION_MORE_LESS_BUTTON);
		showMoreLabel.setPreferredSize(DIMENSION_MORE_LESS_BUTTON);

		panel.add(showMoreButton);
		panel.add(showMoreLabel);

		showLessButton = new LinkLocalButton(new ResourceAction(true, "cloud_monitor.execute_list.show_less") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {

				// Shrinks to the next lower multiple of ENHANCED_SIZE, never below 5. At 17
				// visible, newSize is 12 with remainder 2, so 15 stay visible; 15 gives 10; 7
				// gives 5.
				int newSize = currentVisibleSize - ENHANCED_SIZE;
				// if you opened the panel it is always clamped to 5. So clamp it also for shrinking
				if (newSize < ENHANCED_SIZE) {
					newSize = ENHANCED_SIZE;
				}

				int lastSizeChange = newSize % ENHANCED_SIZE;
				setExecutesVisible((lastSizeChange) == 0 ? newSize : currentVisibleSize - lastSizeChange, true);
				updateMoreAndLessButtons();
			}

		});

		showLessButton.setMinimumSize(DIMENSION_MORE_LESS_BUTTON);
		showLessButton.setPreferredSize(DIMENSION_MORE_LESS_BUTTON);
		showLessButton.setVisible(false);

		showLessLabel = new ResourceLabel("cloud_monitor.execute_list.show_less");
		showLessLabel.setForeground(Color.lightGray);
		showLessLabel.setMinimumSize(DIMENSION_MORE_LESS_BUTTON);
		showLessLabel.setPreferredSize(DIMENSION_MORE_LESS_BUTTON);

		panel.add(showLessButton);
		panel.add(showLessLabel);

		return panel;
	}

	/**
	 * Hides unnecessary show / hide more / less buttons
	 */
	private void updateMoreAndLessButtons() {
		// More is offered only while filtered entries of this list remain hidden.
		if (currentVisibleSize < getFilterExecutePanelSize()) {
			showMoreButton.setVisible(true);
			showMoreLabel.setVisible(false);
		} else {
			showMoreButton.setVisible(false);
			showMoreLabel.setVisible(true);
		}

		if (currentVisibleSize > ENHANCED_SIZE) {
			showLessButton.setVisible(true);
			showLessLabel.setVisible(false);
		} else {
			showLessButton.setVisible(false);
			showLessLabel.setVisible(true);
		}

		// When neither direction is possible, both disabled labels are hidden so no greyed-out
		// text shows.
		if (showLessLabel.isVisible() && showMoreLabel.isVisible()) {
			showLessLabel.setVisible(false);
			showMoreLabel.setVisible(false);
		}
	}

	/**
	 * Returns the amount of execute entries contained in the filtered model.
	 */
	private int getFilterExecutePanelSize() {
		int size = 0;
		// Counts only entries of this list that are contained in model.getFilteredModel().
		for (ExecuteEntry execute : executeEntries) {
			if (model.getFilteredModel().contains(execute)) {
				size++;
			}
		}
		return size;
	}

	/** updates the visibility and size of all contained {@link ExecutePanel}s. **/
	private void setExecutesVisible(int size, boolean rememberSize) {
		// Counting restarts at zero. The result may stay below size when fewer entries pass the
		// filter.
		currentVisibleSize = 0;
		// At least ENHANCED_SIZE panels are shown whenever that many pass the filter.
		if (size < ENHANCED_SIZE) {
			size = ENHANCED_SIZE;
		}

		for (int i = 0; i < executeEntries.size(); i++) {
			// Panels are created lazily, one per entry index, so executePanelList stays aligned
			// with executeEntries.
			if (i >= executePanelList.size()) {
				ExecutePanel panel = new ExecutePanel(model, executeEntries.get(i), false);
				executePanelList.add(panel);
				add(panel, executePanelList.size() - 1);
			}
			if (currentVisibleSize < size && executePanelList.get(i).isInFilter()) {
				executePanelList.get(i).setVisible(true);
				currentVisibleSize++;
			} else {
				executePanelList.get(i).setVisible(false);
			}

			// Once the quota is reached, later existing panels are hidden and panels for later
			// entries are not created yet.
			if (currentVisibleSize == size) {
				// hide remaining execute panels
				for (int j = i + 1; j < executePanelList.size(); j++) {
					executePanelList.get(j).setVisible(false);
				}
				break;
			}

		}

		// filterUpdate passes false so a filter change does not overwrite the size stored in the
		// model.
		if (rememberSize) {
			model.setVisibleSize(processLocation, currentVisibleSize);
		}
	}

	/**
	 * {@link ExecutePanel}s of this {@link ProcessPanel} are colored differently to ease process differentiation.
	 */
	private void colorRows() {
		// Stripes count only panels in the filter, so filtered-out rows never break the
		// alternation. The first such row gets COLOR_ROW_2.
		boolean toggle = false;
		for (int i = 0; i < executePanelList.size(); i++) {
			if (executePanelList.get(i).isInFilter()) {
				if (toggle) {
					executePanelList.get(i).setBackground(COLOR_ROW_1);
					executePanelList.get(i).setDefaultBackground(COLOR_ROW_1);
					executePanelList.get(i).getErrorPanel().setBackground(COLOR_ROW_1);
					executePanelList.get(i).getHardwarePanel().setBackground(COLOR_ROW_1);
					executePanelList.get(i).getExecutionTimeLimitPanel().setBackground(COLOR_ROW_1);
					executePanelList.get(i).getGapPanel().setBackground(COLOR_ROW_1);
				} else {
					executePanelList.get(i).setBackground(COLOR_ROW_2);
					executePanelList.get(i).setDefaultBackground(COLOR_ROW_2);
					executePanelList.get(i).getErrorPanel().setBackground(COLOR_ROW_2);
					executePanelList.get(i).getHardwarePanel().setBackground(COLOR_ROW_2);
					executePanelList.get(i).getExecutionTimeLimitPanel().setBackground(COLOR_ROW_2);
					executePanelList.get(i).getGapPanel().setBackground(COLOR_ROW_2);

				}
				toggle = !toggle;
			}
		}

	}

	/**
	 * Causes an immediate call to {@link #initGUI(List)}. Can be called if some sort of the GUI is
	 * required.
	 */
	public void showGui() {
		// Builds the list only once, from all entries of this process in the model.
		if (!isInitialized) {
			initGUI(model.getModel(processLocation));
		}
	}

	/** Indicates whether the GUI of this panel has been initialized or not. **/
	public boolean initRequired() {
		return !isInitialized;
	}

	/** Adds the requested {@link ExecutePanel} for the supplied {@link ExecuteEntry}s. **/
	public void addExecutes(List<ExecuteEntry> newExecutes) {
		// Requires showGui first, because executeEntries is null until then.
		if (initRequired()) {
			throw new IllegalStateException("ExecuteListPanel is not initialized");
		}

		// Sorting ascending and then prepending each entry puts the newest execute at the top.
		MonitoringModel.sortByDate(newExecutes, MonitoringModel.SortingDirection.ASCENDING);

		for (int i = 0; i < newExecutes.size(); i++) {
			ExecutePanel executePanel = new ExecutePanel(model, newExecutes.get(i), false);
			// Entry, panel and container child are all inserted at index 0 to keep the three
			// orders identical.
			executeEntries.add(0, newExecutes.get(i));
			executePanelList.add(0, executePanel);
			add(executePanel, 0);
		}

		updateGUI();
	}

	public void filterUpdate() {

		if (initRequired()) {
			throw new IllegalStateException("ExecuteListPanel is not initialized");
		}

		// Reuses the size stored in the model without storing the recalculated one.
		setExecutesVisible(model.getVisibleSize(processLocation), false);
		updateMoreAndLessButtons();
		colorRows();

		revalidate();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ExecutePanel> getExecutePanelList() {
		return executePanelList;
	}

	/**
	 * Forwards a resize update to all contained {@link ExecutePanel}s.
	 */
	public void doResizeUpdate() {
		for (ExecutePanel executePanel : executePanelList) {
			executePanel.doResizeUpdate();
		}
	}

}
