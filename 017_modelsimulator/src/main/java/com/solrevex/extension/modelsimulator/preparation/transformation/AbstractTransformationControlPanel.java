package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.TitleComponent;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.tools.FormatTools;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Control panel for one specific transformation group. Please make sure to set the instances inside {@link TransformationListEntry} to be instances of
 * {@link AbstractTransformation}.
 */
public abstract class AbstractTransformationControlPanel extends JPanel {

	private static final long serialVersionUID = -6882638137120222869L;

	private static final int GROUP_SPACE_HEIGHT = 15;

	private AbstractTransformationDataPanel transformationDataPanel;
	private JLabel selectionLabel;
	private JPanel allTransformationsPanel;

	/**
	 * Initializes the gui component.
	 * 
	 * @param title
	 *            the title
	 */
	protected void initGUI(final String title) {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 10, 0);
		// REMAINDER ends the row on every add, so each component sits on its own row in a single
		// column.
		c.gridwidth = GridBagConstraints.REMAINDER;

		TitleComponent titleLabel = new TitleComponent(ChartTools.NEUTRAL3_COLOR, getBackground());
		titleLabel.setTitle(title);
		add(titleLabel, c);
		add(Box.createVerticalStrut(17), c);

		// Placeholder until updateSelectedColumns runs; it matches that method's wording for zero
		// columns.
		selectionLabel = new JLabel("<html><b>0</b> columns selected");
		selectionLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		selectionLabel.setFont(selectionLabel.getFont().deriveFont(16f));
		JPanel selectionLabelCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		selectionLabelCenterPanel.add(selectionLabel);
		add(selectionLabelCenterPanel, c);
		add(Box.createVerticalStrut(19), c);

		// Resets the bottom gap of 10 so the scroll pane reaches the panel's bottom edge.
		c.insets = new Insets(0, 0, 0, 0);

		allTransformationsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints trafoC = new GridBagConstraints();
		trafoC.fill = GridBagConstraints.BOTH;
		trafoC.weightx = 1;
		trafoC.weighty = 0;
		trafoC.anchor = GridBagConstraints.NORTHWEST;
		trafoC.insets = new Insets(0, 0, 5, 0);
		trafoC.gridwidth = GridBagConstraints.REMAINDER;

		// Set false by both loops, so pre-transformation actions also count as preceding content;
		// no group spacer is ever placed at the very top of the list.
		boolean first = true;
		for (Action action : getPreTransformationActions()) {
			WebButton actionButton = new WebButton(action);
			actionButton.setShowBorder(true);
			actionButton.setHighlighted(false);
			allTransformationsPanel.add(actionButton, trafoC);
			first = false;
		}
		for (TransformationListEntry trafo : getTransformationList()) {
			// Every listed transformation gets a back-reference to this panel each time the GUI is
			// built.
			trafo.getTransformation().setTransformationControlPanel(this);
			// A spacer goes before each group start except the first item. For example, groups [A,
			// B] and [C] with no actions give A, B, strut, C.
			if (!first && trafo.isFirstInGroup()) {
				allTransformationsPanel.add(Box.createVerticalStrut(GROUP_SPACE_HEIGHT), trafoC);
			}
			allTransformationsPanel.add(trafo.getTransformation(), trafoC);
			first = false;
		}
		// All rows above keep weighty 0; this glue takes all extra height, so the entries stay
		// packed at the top instead of spreading out.
		trafoC.weighty = 1;
		allTransformationsPanel.add(Box.createVerticalGlue(), trafoC);

		ExtendedJScrollPane allTransformationsPane = new ExtendedJScrollPane(allTransformationsPanel);
		allTransformationsPane.setBorder(null);
		// Only the scroll pane grows vertically; the title, label and struts keep their preferred
		// heights.
		c.weighty = 1;
		add(allTransformationsPane, c);
	}

	/**
	 * @return the title of this group
	 */
	public abstract String getTransformationGroupName();

	/**
	 * @return the view of this transformation group
	 */
	public abstract MainView.Views getTransformationGroupView();

	/**
	 * @return the {@link Icon} of this transformation group
	 */
	public abstract Icon getTransformationGroupIcon();

	/**
	 * @return list of {@link TransformationListEntry} instances that are displayed in this panel. Make sure to set the instances inside
	 *         {@link TransformationListEntry} to be instances of {@link AbstractTransformation}
	 */
	public abstract List<TransformationListEntry> getTransformationList();

	/**
	 * @return List of actions that get displayed before all {@link AbstractTransformation} instances
	 */
	public List<Action> getPreTransformationActions() {
		// By default no actions are shown; a new list is returned on each call.
		return new LinkedList<>();
	}

	/**
	 * @return the {@link TransformationListEntry} used for removing transformations, {@code null} by default
	 */
	public TransformationListEntry getRemoveTransformation() {
		return null;
	}

	/**
	 * Sets the given transformation active and all others inactive via {@link AbstractTransformation#setActiveState(boolean)}.
	 * 
	 * @param transformation
	 *            the transformation to set to be active
	 */
	public void setTransformation(TransformationListEntry transformation) {
		// Matched with equals; if the argument is null or not in the list, every transformation
		// ends up inactive.
		for (TransformationListEntry trafo : getTransformationList()) {
			if (trafo.equals(transformation)) {
				trafo.getTransformation().setActiveState(true);
			} else {
				trafo.getTransformation().setActiveState(false);
			}
		}
	}

	/**
	 * Sets the transformation data panel.
	 * 
	 * @param transformationDataPanel
	 *            the transformationDataPanel to set
	 */
	void setTransformationDataPanel(final AbstractTransformationDataPanel transformationDataPanel) {
		this.transformationDataPanel = transformationDataPanel;
	}

	/**
	 * @return the transformationDataPanel
	 */
	public AbstractTransformationDataPanel getTransformationDataPanel() {
		return transformationDataPanel;
	}

	/**
	 * Sets all components enabled or disabled.
	 * 
	 * @param enabled
	 *            if all components should be enabled
	 */
	void setAllEnabled(final boolean enabled) {
		selectionLabel.setEnabled(enabled);
		setAllEnabled(allTransformationsPanel, enabled);
	}

	/**
	 * Recursively sets all components in a container enabled or disabled
	 * 
	 * @param container
	 *            the container the elements are traversed in search for sub-components
	 * @param enabled
	 *            if all components should be enabled
	 */
	private void setAllEnabled(final Container container, final boolean enabled) {
		// Disables the container and every nested component at any depth. The title stays
		// untouched because only the selection label and the transformations panel are passed in.
		container.setEnabled(enabled);
		for (Component c : container.getComponents()) {
			c.setEnabled(enabled);
			if (c instanceof Container) {
				setAllEnabled((Container) c, enabled);
			}
		}
	}

	/**
	 * Call to set all transformations inactive.
	 */
	void inactivateAllTransformations() {
		for (TransformationListEntry trafo : getTransformationList()) {
			trafo.getTransformation().setActiveState(false);
		}
	}

	/**
	 * Should be called, when a new column selection is performed. Updates all internal states based on the new conditions.
	 * 
	 * @param selectedColumns
	 *            the list of currently selected columns
	 * @param currentExampleSet
	 *            the underlying data set
	 * @param statistics
	 *            the object managing meta information about the underlying data set
	 */
	void updateSelectedColumns(final List<SelectedColumn> selectedColumns, final ExampleSet currentExampleSet, final PreparationStatistics statistics) {
		// Highlight colour only when something is selected. The noun is singular only for exactly
		// one: 0 gives "0 columns", 1 gives "1 column", 2 gives "2 columns".
		String htmlColorString = (selectedColumns.size() > 0 ? ChartTools.toHex(ChartTools.HIGHLIGHT_COLOR) : ChartTools.toHex(ChartTools.NEUTRAL3_COLOR));
		String columnsString = (selectedColumns.size() == 1 ? "column" : "columns");
		selectionLabel.setText("<html><b color=\"" + htmlColorString + "\">" + FormatTools.formatInt(selectedColumns.size()) + " " + columnsString
				+ "</b> selected");
		for (TransformationListEntry trafo : getTransformationList()) {
			// The parameter panel is updated for every transformation, including ones that turn
			// out not to be applicable.
			trafo.getTransformation().updateParameterPanel(selectedColumns, currentExampleSet, statistics);
			boolean applicable = trafo.getTransformation().checkIfApplicable(selectedColumns, currentExampleSet, statistics);
			trafo.getTransformation().setEnabledState(applicable);
			StringBuilder toolTip = new StringBuilder();
			toolTip.append("<html>");
			toolTip.append(trafo.getTransformation().getRegularToolTip());
			if (!applicable) {
				// The reason is requested only for inapplicable transformations; a null reason
				// leaves just the regular tooltip.
				String reasonWhyNot = trafo.getTransformation().getExplanationIfNotApplicable(selectedColumns, currentExampleSet, statistics);
				if (reasonWhyNot != null) {
					toolTip.append("<br /><span color=\"");
					toolTip.append(ChartTools.toHex(ChartTools.WARNING_COLOR));
					toolTip.append("\"><b>");
					toolTip.append(reasonWhyNot);
					toolTip.append("</b></span>");
				}
			}
			toolTip.append("</html>");
			trafo.getTransformation().setNameToolTip(toolTip.toString());
		}
	}

}
