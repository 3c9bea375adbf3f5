/*
 * Builds one reusable modal dialog in which a text field and a slider edit the same row count,
 * each keeping the other in step. Callers get the instance, call prompt, which blocks until Apply,
 * Cancel, Escape, Enter or closing the window disposes the dialog, and then read getReturnValue
 * and getRowCount. Because the instance is reused, prompt resets the return value each time, but
 * the slider and text keep their last values.
 */
package com.solrevex.extension.dataeditor.gui.dialogs;

import com.solrevex.gui.ApplicationFrame;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog that asks for a row count between 1 and 10000. getReturnValue gives 0 after apply
 * and 2 after cancel. Closing the window also gives 2.
 */
public class AddRowsDialog extends JDialog {
	private int returnValue;
	private JSlider rowNumberSlider;

	private static final int SLIDER_MIN_VALUE = 1;
	private static final int SLIDER_MAX_VALUE = 10000;

	/**
	 * Created on first use and never cleared. Disposing only hides the window, so later prompts
	 * reuse the same object and its slider value.
	 */
	private static AddRowsDialog ard;

	private static final long serialVersionUID = -3574903962958694745L;

	private AddRowsDialog() {
		super(MainFrame.getApplicationFrame());
		setTitle(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_add_rows.title"));

		setupGUI();
		setModal(true);
		// Closing through the window frame runs neither action, which leaves returnValue at the
		// value prompt set.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	private void setupGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel numberLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_add_rows.number"));

		// Starts at "1" to match the slider's starting value.
		JTextField numberEditor = new JTextField(String.valueOf(SLIDER_MIN_VALUE));
		numberEditor.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				int val;
				try {
					// Parsed on every key release. Text that does not parse, such as "", "12a" or
					// a number too large for int, is ignored and the slider keeps its previous
					// value.
					val = Integer.parseInt(numberEditor.getText());

					// Out-of-range numbers are clamped. With the slider at 5, typing "20000" sets
					// it to 10000, and the change listener then writes "10000" into the field. If
					// the slider already sits at the clamped value, no change fires and the typed
					// text stays as it is.
					if (val >= SLIDER_MIN_VALUE && val <= SLIDER_MAX_VALUE) {
						rowNumberSlider.setValue(val);
					} else {
						if (val < SLIDER_MIN_VALUE) {
							rowNumberSlider.setValue(SLIDER_MIN_VALUE);
						} else {
							if (val > SLIDER_MAX_VALUE) {
								rowNumberSlider.setValue(SLIDER_MAX_VALUE);
							}
						}
					}
				} catch (NumberFormatException e1) {
				}

			}
		});

		// The range ends at 10001. Dragging the thumb to the far end produces 10001, which the
		// change listener pushes back to 10000 before the field shows it.
		rowNumberSlider = new JSlider(SLIDER_MIN_VALUE, SLIDER_MAX_VALUE + 1);
		// Ticks are painted every 1000 and 5000, but labels appear only at 1, 5000 and 10000.
		rowNumberSlider.setMinorTickSpacing(1000);
		rowNumberSlider.setMajorTickSpacing(5000);
		rowNumberSlider.setPaintTicks(true);

		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(new Integer(SLIDER_MIN_VALUE), new JLabel(String.valueOf(SLIDER_MIN_VALUE)));
		labelTable.put(new Integer(5000), new JLabel(String.valueOf(5000)));
		labelTable.put(new Integer(SLIDER_MAX_VALUE), new JLabel(String.valueOf(SLIDER_MAX_VALUE)));

		rowNumberSlider.setLabelTable(labelTable);
		rowNumberSlider.setValue(SLIDER_MIN_VALUE);
		rowNumberSlider.setPaintLabels(true);
		rowNumberSlider.setToolTipText(
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_add_rows.slider.tip"));
		rowNumberSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (rowNumberSlider.getValue() <= SLIDER_MAX_VALUE) {
					numberEditor.setText(String.valueOf(rowNumberSlider.getValue()));
				} else {
					// This setValue fires stateChanged again. The second pass takes the first
					// branch and writes "10000" into the field.
					rowNumberSlider.setValue(SLIDER_MAX_VALUE);
				}

			}
		});

		/**
		 * Cancel button
		 */
		Action cancelAction = new ResourceAction("cancel"){

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// cancelled
				returnValue = 2;
				dispose();
			}
		};
		// Bound in the window-wide input map, so Escape cancels from any focused component,
		// including the text field.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "CANCEL");
		getRootPane().getActionMap().put("CANCEL", cancelAction);
		JButton cancelButton = new JButton(cancelAction);

		/**
		 * Apply button
		 */
		Action applyAction = new ResourceAction("apply"){

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// approved
				returnValue = 0;
				dispose();
			}
		};

		JButton applyButton = new JButton(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_add_rows.apply.label"));
		applyButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_add_rows.apply.tip"));
		applyButton.setIcon(SwingTools.createIcon("24/" + I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.apply.icon")));
		// The button is built from dialog-specific label, tip and icon keys, and applyAction is
		// attached only as its listener. This way the action's own resources do not replace that
		// text and icon.
		applyButton.addActionListener(applyAction);
		// Enter is bound both here and through the default button. Either route runs applyAction,
		// which sets 0 and disposes.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "APPLY");
		getRootPane().getActionMap().put("APPLY", applyAction);
		getRootPane().setDefaultButton(applyButton);

		// One constraints object is reused, so each add inherits earlier settings unless they are
		// changed. For example, the separator keeps gridwidth 2 and horizontal fill from the
		// slider above it. The result has four rows: label and field, slider, separator, then
		// Apply on the left and Cancel on the right.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 5, 5, 10);
		add(numberLabel, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1;
		add(numberEditor, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		add(rowNumberSlider, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		add(new JSeparator(SwingConstants.HORIZONTAL), gbc);

		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.weightx = 0.5;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		add(applyButton, gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		add(cancelButton, gbc);

		pack();
	}

	public void prompt() {
		setLocationRelativeTo(ApplicationFrame.getApplicationFrame());
		// Must be reset before setVisible, which blocks while the modal dialog is open. Otherwise
		// a previous Apply would still read 0 after this prompt is closed without choosing.
		returnValue = 2;
		setVisible(true);
	}

	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * Reads the slider, not the text field, so unparsed or out-of-range text never reaches the
	 * caller. The value runs from 1 to 10000.
	 */
	public int getRowCount() {
		return rowNumberSlider.getValue();
	}

	/**
	 * Returns the same instance on every call after the first, so settings from one prompt carry
	 * over to the next.
	 */
	public static AddRowsDialog getInstance() {
		if (ard == null) {
			ard = new AddRowsDialog();
		}
		return ard;
	}
}
