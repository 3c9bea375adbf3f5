package com.solrevex.extension.modelsimulator.preparation.transformation;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.RoundedCornerBorder;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Transformation currently available on columns.
 * 
 */
public abstract class Transformation extends JPanel {

	private static final long serialVersionUID = -2881521582467521284L;

	/**
	 * Clicking the name button opens or closes this transformation.
	 */
	private class ToggleAction extends AbstractAction {

		private static final long serialVersionUID = 560466842140871386L;

		ToggleAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			toggleActiveState();
		}
	}

	/**
	 * Logs the click, closes the panel and clears the default button. It then builds the operator
	 * from the current selection and passes it to the data panel.
	 */
	private class ApplyAction extends IconAction {

		private static final long serialVersionUID = 6281054351861632582L;

		ApplyAction(String name) {
			super(name, "check_icon_16.png", "check_highlight_icon_16.png", "check_disabled_icon_16.png",
					"check_white_icon_16.png");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_TRANSFORMATION_ACTION_APPLY, name);
			// The panel closes before the operator is built, so it stays closed even when the
			// selection is null or creation fails.
			setActiveState(false);
			// apply should clear default button
			SwingUtilities.getRootPane(applyButton).setDefaultButton(null);

			List<SelectedColumn> selectedColumns = transformationControlPanel.getTransformationDataPanel()
					.getCurrentlySelectedColumns();
			if (selectedColumns == null) {
				return;
			}

			try {
				SimpleDataPathOperator operatorToApply = getOperator(selectedColumns, getCurrentExampleSet(),
						getCurrentStatistics());
				if (operatorToApply != null) {
					operatorToApply.logSettings(UsageStatistics.TP_TRANSFORMATION_ACTION_APPLY_PARAMETER, name);
					transformationControlPanel.getTransformationDataPanel().applyOperatorToExampleSet(operatorToApply);
				}
			} catch (Throwable e1) {
				LogService.getRoot().log(Level.SEVERE, "Cannot create operator for transformation.", e1);
			}
		}
	}

	/**
	 * Stays null until setTransformationControlPanel is called, and the example set and statistics
	 * getters need it set.
	 */
	private AbstractTransformationControlPanel transformationControlPanel;
	private String name, toolTipText;
	private boolean active = false;
	private WebButton nameButton;
	protected WebButton applyButton;
	private JPanel parameterPanel;
	private GridBagConstraints parameterC;
	private RoundedCornerBorder selectionBorder;

	/**
	 * Create a new Tranformation.
	 * 
	 * @param name
	 * @param description
	 */
	public Transformation(String name, String description) {
		this.name = name;
		this.toolTipText = description;

		initGUI();
	}

	private void initGUI() {
		setLayout(new BorderLayout());

		// This border is set only while the transformation is active. The panel background is read
		// once, when the border is created.
		selectionBorder = new RoundedCornerBorder(ChartTools.NEUTRAL2_COLOR, getBackground(), 1, 16);

		nameButton = new WebButton(new ToggleAction(name));
		nameButton.setShowBorder(true);
		nameButton.setHighlighted(false);
		nameButton.setHighlightStyle(WebButton.HighlightStyle.HEADER);
		nameButton.setUseShadow(false);
		add(nameButton, BorderLayout.NORTH);

		parameterPanel = new JPanel(new GridBagLayout());
		parameterPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		parameterC = new GridBagConstraints();
		parameterC.fill = GridBagConstraints.BOTH;
		parameterC.weightx = 1.0;
		parameterC.weighty = 0.0;
		parameterC.anchor = GridBagConstraints.NORTHWEST;
		// REMAINDER puts each parameter component on its own row, and fill BOTH with weightx 1
		// stretches it to the full width.
		parameterC.gridwidth = GridBagConstraints.REMAINDER;
		parameterC.insets = new Insets(5, 0, 0, 0);
		add(parameterPanel, BorderLayout.CENTER);

		applyButton = new WebButton(new ApplyAction("Apply"));
		JPanel applyCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		applyCenterPanel.add(applyButton);
		add(applyCenterPanel, BorderLayout.SOUTH);

		// Starts closed, with the apply button and parameters hidden, which matches what
		// setActiveState(false) produces.
		applyButton.setHighlighted(true);
		applyButton.setVisible(false);
		applyButton.setEnabled(true);
		parameterPanel.setVisible(false);
		setBorder(null);
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the regular tool tip. Without warning
	 */
	String getRegularToolTip() {
		return toolTipText;
	}

	/**
	 * sets a new name tool tip
	 * 
	 * @param nameToolTip
	 */
	void setNameToolTip(String nameToolTip) {
		nameButton.setToolTipText(nameToolTip);
	}

	void setTransformationControlPanel(AbstractTransformationControlPanel transformationControlPanel) {
		this.transformationControlPanel = transformationControlPanel;
	}

	private ExampleSet getCurrentExampleSet() {
		return transformationControlPanel.getTransformationDataPanel().getCurrentExampleSet();
	}

	private PreparationStatistics getCurrentStatistics() {
		return transformationControlPanel.getTransformationDataPanel().getCurrentStatistics();
	}

	/**
	 * sets the applyButton Enabled to param
	 */
	public void setApplyButtonEnabled(boolean enabled) {
		applyButton.setEnabled(enabled);
	}

	/**
	 * Enables or disables this action button.
	 * 
	 * @param enabledState
	 */
	void setEnabledState(boolean enabledState) {
		// Disabling always closes the transformation first, but enabling does not reopen it.
		if (!enabledState) {
			setActiveState(false);
		}
		nameButton.setEnabled(enabledState);

	}

	/**
	 * toggles the state of the action button
	 */
	private void toggleActiveState() {
		// All transformations in the group are closed before this one opens, so at most one stays
		// open.
		if (!this.active) {
			// button will be activated
			if (transformationControlPanel != null) {
				transformationControlPanel.inactivateAllTransformations();
			}
		}
		setActiveState(!this.active);
	}

	/**
	 * sets the active state to {@link #active}
	 * 
	 */
	public void setActiveState(boolean active) {
		// Opening logs a usage event and re-enables the name button on every call, even if it was
		// already active.
		this.active = active;

		if (this.active) {
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_TRANSFORMATION_ACTION_OPEN, name);

			nameButton.setEnabled(true);
			nameButton.setShowBorder(false);
			nameButton.setHighlighted(true);
			nameButton.setUseShadow(false);
			applyButton.setVisible(true);
			parameterPanel.setVisible(true);
			setBorder(selectionBorder);
			requestFocusOnActivation();
		} else {
			nameButton.setShowBorder(true);
			nameButton.setHighlighted(false);
			nameButton.setUseShadow(false);
			applyButton.setVisible(false);
			parameterPanel.setVisible(false);
			setBorder(null);
		}

		// Needed so the layout picks up the changed visibility of the parameters and the apply
		// button.
		revalidate();
	}

	/**
	 * Updats the parameters according to the selection.
	 * 
	 * @param selectedColumns
	 * @param currentExampleSet
	 * @param statistics
	 */
	public void updateParameterPanel(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics statistics) {
		// Cleared first so that rebuilding the panel for a new selection does not stack old
		// components under new ones.
		parameterPanel.removeAll();
		addParameterComponents(selectedColumns, currentExampleSet, statistics, parameterPanel, parameterC);
		revalidate();
	}

	/**
	 * Called whenever the transformation is activated.
	 */
	protected void requestFocusOnActivation() {
		applyButton.requestFocusInWindow();
		// make this the default button to make sure that enter is triggering the apply button
		SwingUtilities.getRootPane(applyButton).setDefaultButton(applyButton);
	}

	/**
	 * Checks whether this transformation is applicable to the current selection.
	 * 
	 * @param selectedColumns
	 * @param currentExampleSet
	 * @param currentStatistics
	 * @return
	 */
	public abstract boolean checkIfApplicable(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics currentStatistics);

	/**
	 * Adds the parameter components to the passed panel. The parameter panel uses the passed layout constraints.
	 * 
	 * @param parameterPanel
	 * @param parameterC
	 */
	public abstract void addParameterComponents(List<SelectedColumn> selectedColumns, ExampleSet currentExampleSet,
			PreparationStatistics statistics, JPanel parameterPanel, GridBagConstraints parameterC);

	/**
	 * Create a new opertor which achieves this transformation on the given example set.
	 * 
	 * @return
	 * @throws OperatorCreationException
	 */
	public abstract SimpleDataPathOperator getOperator(List<SelectedColumn> selectedColumns,
			ExampleSet currentExampleSet, PreparationStatistics currentStatistics) throws OperatorCreationException;

	/**
	 * @return the reason the the transformation is not applicable.
	 */
	public abstract String getExplanationIfNotApplicable(List<SelectedColumn> selectedColumns,
			ExampleSet currentExampleSet, PreparationStatistics currentStatistics);

}
