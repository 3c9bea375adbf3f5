/*
 * Builds one process block from a clickable header, a lazily built execute list and a fixed
 * spacer. The expansion flag lives in the shared model keyed by process location, so the model,
 * the header icon and the list's visibility are switched together. updateExecutes hides the whole
 * block when the filtered model has no entries for this location. Otherwise it builds the list on
 * first need, or adds new entries and reapplies the filter. A resize listener forwards size
 * changes to both children and skips the list while it is collapsed.
 */
package com.solrevex.gui.monitoring;

import com.solrevex.gui.monitoring.model.MonitoringModel;
import com.solrevex.job.monitoring.entity.ExecuteEntry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * * GUI panel for managing and showing process location, expansion state, process name and
 * contained executes.
 * 
 */
@SuppressFBWarnings("SE_BAD_FIELD_STORE")
public class ProcessPanel extends JPanel {

	private static final long serialVersionUID = -1830154435329792275L;
	/**
	 * Giving the same size as minimum, preferred and maximum keeps BoxLayout from stretching the
	 * spacer.
	 */
	private static final Dimension DIMENSION_GAP_PANEL = new Dimension(0, 15);

	private ComponentListener resizeListener;
	private ProcessNamePanel processNamePanel;
	private ExecuteListPanel executeListPanel;
	private String processLocation;

	private MonitoringModel model;

	public ProcessPanel(String repositoryName, String processLocation, MonitoringModel model) {
		this.processLocation = processLocation;
		this.processNamePanel = new ProcessNamePanel(model, repositoryName, processLocation);
		this.model = model;
		this.executeListPanel = new ExecuteListPanel(model, processLocation);
		initGUI();

		addComponentListener(createOrGetResizeListener());
	}

	private void initGUI() {
		processNamePanel.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e))
					switchExpandState();
			}
		});

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(processNamePanel);
		add(executeListPanel);

		// The list's starting visibility comes from the model, so a rebuilt panel keeps the state
		// stored for this location.
		executeListPanel.setVisible(model.isExpanded(processLocation));

		JPanel gap = new JPanel();
		gap.setPreferredSize(DIMENSION_GAP_PANEL);
		gap.setMinimumSize(DIMENSION_GAP_PANEL);
		gap.setMaximumSize(DIMENSION_GAP_PANEL);

		add(gap);
	}

	/** Miss-states are possible in situations with no {@link ExecuteEntry} available **/
	public void setExpanded(boolean value) {
		// Toggles only when the requested state differs and this panel is visible, so a block
		// hidden for having no filtered entries leaves the model unchanged.
		if (value != model.isExpanded(processLocation) && isVisible()) {
			switchExpandState();
		}
	}

	/** Switches the states of this model from / to collapsed / expanded **/
	private void switchExpandState() {
		boolean isExpanded = model.isExpanded(processLocation);
		model.setExpanded(processLocation, !isExpanded);
		processNamePanel.setExpanded(!isExpanded);
		executeListPanel.setVisible(!isExpanded);
		// Passing null skips the merge of new entries, so this call only builds or refreshes the
		// list for the new state.
		updateExecutes(null);
	}

	public String getProcessLocation() {
		return processLocation;
	}

	public ProcessNamePanel getProcessNamePanel() {
		return processNamePanel;
	}

	public ExecuteListPanel getExecuteListPanel() {
		return executeListPanel;
	}

	/**
	 * Updates this instance with new or updated execute entries. The panel is hidden if no
	 * filtered entries exist for this process; if possible, new executes are just added.
	 *
	 * @param updatedExecutes
	 *            list of updated execute entries.
	 */
	public void updateExecutes(List<ExecuteEntry> updatedExecutes) {

		List<ExecuteEntry> entries = model.getFilteredModel(processLocation);
		if (entries.size() == 0) {
			setVisible(false);
			return;
		} else {
			setVisible(true);
		}

		if (updatedExecutes != null) {
			List<ExecuteEntry> relevantExecuteEntries = new LinkedList<ExecuteEntry>();
			for (ExecuteEntry execute : updatedExecutes) {
				if (execute.getProcessLocation().equals(processLocation)) {
					relevantExecuteEntries.add(execute);
				}
			}
			if (relevantExecuteEntries.size() > 0) {
				// On first use, showGui builds the list from the full model, which already holds
				// the new entries, so they are not added a second time.
				if (executeListPanel.initRequired()) {
					executeListPanel.showGui();
				} else {
					executeListPanel.addExecutes(relevantExecuteEntries);
				}
			}
		}

		// A collapsed list is not refreshed here; expanding it later goes through
		// switchExpandState, which refreshes it then.
		if (model.isExpanded(processLocation)) {
			if (executeListPanel.initRequired()) {
				executeListPanel.showGui();
			} else {
				executeListPanel.filterUpdate();
			}
		}

	}

	/**
	 * Performs all necessary updates after a resize of this panel.
	 */
	public void doResizeUpdate() {
		if (isVisible()) {
			if (model.isExpanded(processLocation)) {
				executeListPanel.doResizeUpdate();
			}
			processNamePanel.doResizeUpdate();
		}
	}

	private ComponentListener createOrGetResizeListener() {
		if (resizeListener != null) {
			return resizeListener;
		}
		resizeListener = new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				doResizeUpdate();
			}
		};

		return resizeListener;
	}

}
