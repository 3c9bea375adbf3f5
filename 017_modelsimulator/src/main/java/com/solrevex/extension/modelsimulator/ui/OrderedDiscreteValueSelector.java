/*
 * Shows a title label, a combo box and optional previous/next buttons that step through the given
 * values in list order. The combo box is the only state; every path that can change its selection
 * ends in checkButtonStates, which enables a button only when a neighbouring item exists. An item
 * listener reports each new selection to UsageStatistics under the key given at construction. Both
 * buttons are always built, even when hidden, so later enable and refresh calls can use them
 * without null checks.
 */
package com.solrevex.extension.modelsimulator.ui;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.gui.tools.SwingTools;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A combo box with buttons to step to the previous and next value
 */
public class OrderedDiscreteValueSelector extends JPanel {

	private static final long serialVersionUID = 6906235440754958883L;

	private static final Icon PREV_ICON = SwingTools.createIcon("16/navigate_left.png");
	private static final Icon NEXT_ICON = SwingTools.createIcon("16/navigate_right.png");

	private JLabel titleLabel;
	private JButton prevButton;
	private JButton nextButton;
	private JComboBox<Object> selectionBox;

	/**
	 * Moves to the previous item unless already at index 0, or at -1 when nothing is selected,
	 * then refreshes the buttons and gives focus back to the pressed button.
	 */
	private class PreviousAction extends AbstractAction {

		private static final long serialVersionUID = -8467777103517157908L;

		private JButton button;

		PreviousAction(final JButton button) {
			this.button = button;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (selectionBox.getSelectedIndex() > 0) {
				selectionBox.setSelectedIndex(selectionBox.getSelectedIndex() - 1);
			}
			checkButtonStates();
			button.requestFocusInWindow();
		}
	}

	/**
	 * With three items and index 2, the guard 2 < 2 fails and nothing moves; with nothing selected
	 * (-1), the first item gets selected.
	 */
	private class NextAction extends AbstractAction {

		private static final long serialVersionUID = 6237784713210380373L;

		private JButton button;

		NextAction(final JButton button) {
			this.button = button;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (selectionBox.getSelectedIndex() < selectionBox.getItemCount() - 1) {
				selectionBox.setSelectedIndex(selectionBox.getSelectedIndex() + 1);
			}
			checkButtonStates();
			button.requestFocusInWindow();
		}
	}

	public OrderedDiscreteValueSelector(String title, final Color backgroundColor, boolean showButtons, UsageStatistics usageStatisticsKey, Object... values) {
		// Needs at least one value, because the first one becomes the initial selection.
		this(title, backgroundColor, showButtons, usageStatisticsKey, values[0], values);
	}

	public OrderedDiscreteValueSelector(String title, final Color backgroundColor, boolean showButtons, UsageStatistics usageStatisticsKey, Object initValue, Object... values) {
		initGUI(title, backgroundColor, showButtons, usageStatisticsKey, initValue, values);
	}

	private void initGUI(String title, final Color backgroundColor, boolean showButtons, UsageStatistics usageStatisticsKey, Object initialValue, Object... values) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBackground(backgroundColor);
		titleLabel = new JLabel(title);
		add(titleLabel);
		prevButton = new JButton();
		PreviousAction previousAction = new PreviousAction(prevButton);
		prevButton.setAction(previousAction);
		// Clears the text so the button shows only its icon.
		prevButton.setText(null);
		prevButton.setIcon(PREV_ICON);
		prevButton.setBorderPainted(false);
		prevButton.setFocusPainted(false);
		prevButton.setContentAreaFilled(false);
		if (showButtons) {
			add(prevButton);
		}
		selectionBox = new JComboBox<>();
		for (Object value : values) {
			selectionBox.addItem(value);
		}
		// The initial value is applied before the listener is added, so it is not logged.
		selectionBox.setSelectedItem(initialValue);
		// A change fires both a DESELECTED and a SELECTED event; the buttons refresh on each, but
		// only the SELECTED event with a non-null item is logged, so each change logs once.
		selectionBox.addItemListener(e -> { checkButtonStates();
			if (e.getStateChange() == ItemEvent.SELECTED && selectionBox.getSelectedItem() != null) {
				UsageStatistics.logAutoModelAction(usageStatisticsKey, selectionBox.getSelectedItem().toString());
			}
		});
		add(selectionBox);
		nextButton = new JButton();
		NextAction nextAction = new NextAction(nextButton);
		nextButton.setAction(nextAction);
		nextButton.setText(null);
		nextButton.setIcon(NEXT_ICON);
		nextButton.setBorderPainted(false);
		nextButton.setFocusPainted(false);
		nextButton.setContentAreaFilled(false);
		if (showButtons) {
			add(nextButton);
		}
		checkButtonStates();
	}

	/**
	 * The explicit refresh also covers the case where the selection stays the same and no item
	 * event fires.
	 */
	public void setSelection(Object selection) {
		selectionBox.setSelectedItem(selection);
		checkButtonStates();
	}

	public Object getSelection() {
		return  selectionBox.getSelectedItem();
	}

	public int getSelectedIndex() {
		return  selectionBox.getSelectedIndex();
	}

	/**
	 * Enabling first turns every control on, then checkButtonStates turns off a button that has no
	 * neighbour; disabling leaves everything off.
	 */
	public void setAllEnabled(boolean isEnabled) {
		titleLabel.setEnabled(isEnabled);
		prevButton.setEnabled(isEnabled);
		selectionBox.setEnabled(isEnabled);
		nextButton.setEnabled(isEnabled);
		if (isEnabled) {
			this.checkButtonStates();
		}
	}

	/**
	 * With three items, index 0 gives prev off and next on, and index 2 gives prev on and next
	 * off; a single item disables both.
	 */
	private void checkButtonStates() {
		prevButton.setEnabled(selectionBox.getSelectedIndex() > 0);
		nextButton.setEnabled(selectionBox.getSelectedIndex() < selectionBox.getItemCount() - 1);
	}
}
