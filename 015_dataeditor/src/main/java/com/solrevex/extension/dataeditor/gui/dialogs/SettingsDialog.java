/*
 * Shows a modal dialog for editing the data editor's date, time and date-time patterns and its
 * maximum undo stack size, all of which are held in DataEditorSettings. getInstance builds one
 * shared dialog the first time it is called and records the table model that should be refreshed.
 * prompt reloads the fields from the current settings and then shows the dialog. The apply button
 * applies the four values one after another and stops at the first invalid one. Values applied
 * before the failure stay in effect in memory, but save is only reached when all four succeed.
 * After saving, a full-table update is fired on the recorded model and the dialog is hidden.
 */
package com.solrevex.extension.dataeditor.gui.dialogs;

import com.solrevex.gui.MainFrame;
import com.solrevex.extension.dataeditor.gui.settings.DataEditorSettings;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;

/**
 * <p>
 * Modaler Dialog, der sämtliche Einstellungen für den Tabelleneditor enthält.
 * </p>
 * 
 */
public class SettingsDialog extends JDialog {

	/**
	 * The apply listener reads these fields and prompt rewrites them, so they always show the
	 * settings as they were when the dialog was last opened.
	 */
	private JTextField           dateField, timeField, dateTimeField, undoStackField;
	/**
	 * Created lazily by getInstance and reused for every later call.
	 */
	private static SettingsDialog instance;
	/**
	 * Static, and overwritten by every getInstance call, so apply refreshes the model passed by
	 * the most recent caller; null skips the refresh.
	 */
	private static DataEditorTableModel model;
	private static final long serialVersionUID = -6470071417397422228L;

	/**
	 * Private, so getInstance is the only way to create the dialog; the application frame becomes
	 * its owner.
	 */
	private SettingsDialog() {
		super(MainFrame.getApplicationFrame());
		setTitle(
				I18N.getMessage(I18N.getGUIBundle(),
						"gui.dialog.enterprise_data_editor_settings.title"));
		setupGUI();
		setModal(true);
		// Hiding rather than disposing keeps the single instance usable, so prompt can show it
		// again.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * <p>
	 * Gegenstück zur Initialisierung, hier werden die Komponenten und Layouts eingerichtet.
	 * </p>
	 */
	private void setupGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel dateLabel = new JLabel(
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_date.label"));
		JLabel timeLabel = new JLabel(
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_time.label"));
		JLabel dateTimeLabel = new JLabel(
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_date_time.label"));
		JLabel undoStackLabel = new JLabel(
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_undo_stack.label"));

		// Fields start with the current patterns and undo size; prompt refreshes them again each
		// time before showing.
		dateField = new JTextField(DataEditorSettings.getDateInstance().toPattern());
		dateField.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_date.tip"));
		timeField = new JTextField(DataEditorSettings.getTimeInstance().toPattern());
		timeField.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_time.tip"));
		dateTimeField = new JTextField(DataEditorSettings.getDateTimeInstance().toPattern());
		dateTimeField.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_date_time.tip"));
		undoStackField = new JTextField(String.valueOf(DataEditorSettings.getMaxUndoStackSize()));
		undoStackField
				.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_undo_stack.tip"));

		JButton applyButton = new JButton(
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings.apply.label"));
		applyButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings.apply.tip"));
		applyButton.setIcon(SwingTools.createIcon(
				"24/" + I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.apply.icon")));
		// Each value is applied before the next one is checked. The dialog only closes when all
		// four pass.
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// An invalid pattern raises IllegalArgumentException; the error is shown and the
				// return keeps the dialog open so the text can be corrected.
				try {
					DataEditorSettings.applyDatePattern(dateField.getText());
				} catch (IllegalArgumentException ex) {
					JOptionPane
							.showMessageDialog(SettingsDialog.this, I18N
									.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_date.error"),
									I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings.error"),
									JOptionPane.ERROR_MESSAGE);
					return;
				}
				try {
					DataEditorSettings.applyTimePattern(timeField.getText());
				} catch (IllegalArgumentException ex) {
					JOptionPane
							.showMessageDialog(SettingsDialog.this, I18N
									.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_time.error"),
									I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings.error"),
									JOptionPane.ERROR_MESSAGE);
					return;
				}
				try {
					DataEditorSettings.applyDateTimePattern(dateTimeField.getText());
				} catch (IllegalArgumentException ex) {
					JOptionPane
							.showMessageDialog(SettingsDialog.this, I18N
									.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_date_time.error"),
									I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings.error"),
									JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Catching Exception covers NumberFormatException from parseInt (for example "abc"
				// or an empty field) as well as anything setMaxUndoStackSize throws.
				try {
					int undoSize = Integer.parseInt(undoStackField.getText());
					DataEditorSettings.setMaxUndoStackSize(undoSize);
				} catch (Exception ex) {
					JOptionPane
							.showMessageDialog(SettingsDialog.this, I18N
									.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_undo_stack.error"),
									I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings.error"),
									JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Persists the settings only after all four values have been accepted.
				DataEditorSettings.save();
				if (model != null) {
					// Marks every row and column as updated, for example rows 0 to 9 of a 10-row
					// model, so that visible cells are formatted again with the new patterns.
					model.fireTableChanged(new TableModelEvent(model, 0, model.getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
							TableModelEvent.UPDATE));

				}
				SettingsDialog.this.setVisible(false);
			}
		});

		// Cancel only hides the dialog and applies nothing; any edited text is replaced by the
		// next prompt.
		Action cancelAction = new ResourceAction("cancel") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				SettingsDialog.this.setVisible(false);
			}
		};
		// The binding uses WHEN_IN_FOCUSED_WINDOW, so Escape works whichever field has focus. The
		// "CANCEL" key links this input map entry to the action map entry below.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "CANCEL");
		getRootPane().getActionMap().put("CANCEL", cancelAction);
		JButton cancelButton = new JButton(cancelAction);

		JPanel dateFormatPanel = new JPanel();
		dateFormatPanel.setLayout(new GridBagLayout());
		TitledBorder titleFormatPanel = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_format.title"));
		titleFormatPanel.setTitleJustification(TitledBorder.LEFT);
		dateFormatPanel.setBorder(titleFormatPanel);

		JPanel miscPanel = new JPanel();
		miscPanel.setLayout(new GridBagLayout());
		TitledBorder titleMiscPanel = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_settings_misc.title"));
		titleMiscPanel.setTitleJustification(TitledBorder.LEFT);
		miscPanel.setBorder(titleMiscPanel);

		// Inside each panel, column 0 holds labels with weight 0 and column 1 holds fields with
		// weight 1, so all extra width goes to the text fields.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 5, 5, 10);
		dateFormatPanel.add(dateLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		dateFormatPanel.add(dateField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		dateFormatPanel.add(timeLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		dateFormatPanel.add(timeField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0;
		// The last row of the format panel gets a larger bottom inset, which leaves space above
		// the panel border.
		gbc.insets = new Insets(10, 5, 15, 10);
		dateFormatPanel.add(dateTimeLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		dateFormatPanel.add(dateTimeField, gbc);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.insets = new Insets(10, 5, 15, 10);
		miscPanel.add(undoStackLabel, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		miscPanel.add(undoStackField, gbc);

		// Both panels span two columns and share vertical space through weighty 1.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		add(dateFormatPanel, gbc);
		gbc.gridy = 1;
		add(miscPanel, gbc);
		gbc.gridx = 0;
		gbc.gridy = 3;
		add(new JSeparator(), gbc);
		// The button row has no vertical weight. With weightx 0.5 per column, apply sits at the
		// left edge and cancel at the right.
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.weightx = 0.5;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		add(applyButton, gbc);
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		add(cancelButton, gbc);
		setSize(400, 400);
		// A null argument centres the dialog on the screen rather than on the owner frame.
		setLocationRelativeTo(null);
	}

	/**
	 * <p>
	 * Fordert den Dialog zum erstellen auf Basis der zurzeit gültigen Einstellungen auf.
	 * </p>
	 */
	public void prompt() {
		// Reloading here drops any edits left from a cancelled session. Because the dialog is
		// modal, setVisible blocks until apply or cancel hides it.
		dateField.setText(DataEditorSettings.getDateInstance().toPattern());
		timeField.setText(DataEditorSettings.getTimeInstance().toPattern());
		dateTimeField.setText(DataEditorSettings.getDateTimeInstance().toPattern());
		undoStackField.setText(String.valueOf(DataEditorSettings.getMaxUndoStackSize()));
		setVisible(true);
	}

	/**
	 * <p>
	 * Singleton-Lieferant
	 * </p>
	 * 
	 * @return Aktuelle (einzige) Instanz des Dialogs
	 */
	public static synchronized SettingsDialog getInstance(DataEditorTableModel model) {
		// Synchronized so concurrent callers cannot create two instances. The model is replaced on
		// every call, including with null.
		if (instance == null)
			instance = new SettingsDialog();
		SettingsDialog.model = model;
		return instance;
	}
}
