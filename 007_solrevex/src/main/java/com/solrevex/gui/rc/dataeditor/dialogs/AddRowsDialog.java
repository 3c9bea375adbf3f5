/*
 * Asks the user how many rows to add, as a whole number from 1 to 10000, through a text field and
 * a slider kept in step. The slider's value is the count that callers read. The dialog is one
 * shared modal instance from getInstance(). prompt() blocks until Apply, Cancel, Escape or closing
 * the window ends it. The caller then reads getReturnValue() and, on OK, getRowCount(). The
 * components are built once, so the slider keeps its last value between prompts.
 */
package com.solrevex.gui.rc.dataeditor.dialogs;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.ConfirmDialog;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AddRowsDialog extends JDialog {

	/**
	 * OK_OPTION only after Apply; the cancel value otherwise.
	 */
	private int returnValue;
	private JSlider rowNumberSlider;

	private static final int SLIDER_MIN_VALUE = 1;
	private static final int SLIDER_MAX_VALUE = 10000;

	/**
	 * Created lazily by getInstance() and reused; disposing the dialog only frees its window, so
	 * the same object can be shown again.
	 */
	private static AddRowsDialog ard;
	
	private static final long serialVersionUID = -3574903962958694745L;

	private AddRowsDialog() {
		super(MainFrame.getApplicationFrame());
		setTitle(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_add_rows.title"));
		setupGUI();
		setModal(true);
		// Closing the window sets no returnValue, so it keeps the cancel value that prompt()
		// stores before showing the dialog.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	
	private void setupGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		JLabel numberLabel = new JLabel(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_add_rows.number"));

		final JTextField numberEditor = new JTextField(String.valueOf(SLIDER_MIN_VALUE));
		
		numberEditor.addKeyListener(new KeyAdapter(){

			@Override
			public void keyReleased(KeyEvent e) {
				// Typing "250" moves the slider to 250, and its change listener writes "250" back.
				// "0" becomes 1 and "20000" becomes 10000. Text that is not a number leaves the
				// slider as it was, so the count returned can differ from what the field shows.
				int val = 0;
				try {
					val = Integer.parseInt(	numberEditor.getText());
					if ( val >= SLIDER_MIN_VALUE &&  val <= SLIDER_MAX_VALUE) {
						rowNumberSlider.setValue(val);
					} else {
						// number out of range, clamp to the nearest bound
						if ( val < SLIDER_MIN_VALUE ) {
							rowNumberSlider.setValue(SLIDER_MIN_VALUE);
						} else if ( val > SLIDER_MAX_VALUE ) {
							rowNumberSlider.setValue( SLIDER_MAX_VALUE );
						}
					}
				} catch ( NumberFormatException nfe ) {
					
				}
			}
			
		});
		
		// The upper end is 10001, one above SLIDER_MAX_VALUE; the change listener pulls that value
		// back to 10000, so readable values stay within 1 to 10000.
		rowNumberSlider = 
			    new JSlider(
			        SLIDER_MIN_VALUE,
			        SLIDER_MAX_VALUE + 1);
		rowNumberSlider.setMinorTickSpacing(1000);
		rowNumberSlider.setMajorTickSpacing(5000);
		rowNumberSlider.setPaintTicks(true);
		
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		// Labels sit at 1, 5000 and 10000; 10000/2 is 5000, so the middle key matches its text.
		labelTable.put(new Integer(1), new JLabel(String.valueOf(SLIDER_MIN_VALUE)));
		labelTable.put(new Integer(5000), new JLabel(String.valueOf( SLIDER_MAX_VALUE/2 ) ));
		labelTable.put(new Integer(10000), new JLabel(String.valueOf( SLIDER_MAX_VALUE ) ));
		rowNumberSlider.setLabelTable( labelTable );
		rowNumberSlider.setValue(SLIDER_MIN_VALUE);
		rowNumberSlider.setPaintLabels(true);
		
		rowNumberSlider.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_add_rows.slider.tip"));
		rowNumberSlider.addChangeListener(new ChangeListener(){

			public void stateChanged(ChangeEvent e) {
				// Pulling 10001 back to 10000 fires another change event, and that pass writes
				// "10000" into the field.
				if ((rowNumberSlider.getValue() <= SLIDER_MAX_VALUE) ) {
					numberEditor.setText(
							String.valueOf(rowNumberSlider.getValue()));
				} else {
					// slider range ends one above the maximum, clamp back
					rowNumberSlider.setValue(SLIDER_MAX_VALUE);
				}
			}
			
		});

		Action cancelAction = new ResourceAction("cancel") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				returnValue = ConfirmDialog.CANCEL_OPTION;
				dispose();
			}
		};
		// Escape is bound for the whole focused window, so it cancels whichever component has
		// focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "CANCEL");
		getRootPane().getActionMap().put("CANCEL", cancelAction);
		JButton cancelButton = new JButton(cancelAction);
		JButton applyButton = new JButton(
		        I18N.getMessage(
		            I18N.getGUIBundle(),
		            "gui.dialog.enterprise_add_rows.apply.label"));
		applyButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_add_rows.apply.tip"));		
		applyButton.setIcon(SwingTools.createIcon("24/"+I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.apply.icon")));
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnValue = ConfirmDialog.OK_OPTION;
				dispose();
			}
		});

		// Row 0 holds the label and field, rows 1 and 2 the slider and separator across both
		// columns, and row 3 Apply on the left and Cancel on the right.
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
		add(new JSeparator(JSeparator.HORIZONTAL), gbc);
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
		setLocationRelativeTo(null);
	}

	
	public void prompt() {
		// Reset first, so a window closed without Apply or Cancel still reports cancel instead of
		// the previous answer. Because the dialog is modal, setVisible returns only once it is
		// disposed.
		returnValue = ConfirmDialog.CANCEL_OPTION;
		setVisible(true);
	}

	public int getReturnValue() {
		return returnValue;
	}

	
	public int getRowCount() {
		return rowNumberSlider.getValue();
	}

	public static AddRowsDialog getInstance() {
		if ( ard == null ) {
			ard = new AddRowsDialog();
		}
		return ard;
	}
}
