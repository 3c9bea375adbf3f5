/*
 * Modal dialog for editing longer cell text in a text area, built once and reused through
 * getInstance. show loads the given text into both the text field and the area, then blocks while
 * the dialog is visible. Apply or Ctrl+Enter copies the area into the text field and hides the
 * dialog. Cancel, Escape or closing the window hides it and leaves the text as show set it, so
 * getText afterwards yields either the edited or the original text.
 */
package com.solrevex.gui.rc.dataeditor.table.editor;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.InputEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class TextEditorDialog extends JDialog {

	private JTextArea textArea;
	private JPopupMenu popupMenu;
	/**
	 * Holds the result read by getText; only show and the Apply handler write it.
	 */
	private String text = "";

	/**
	 * Single instance created on demand; closing the dialog hides it rather than disposing it, so
	 * the same object can be shown again.
	 */
	private static TextEditorDialog ted;

	private static final long serialVersionUID = -6470071417397422228L;

	private TextEditorDialog() {
		super(MainFrame.getApplicationFrame());
		setTitle(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.title"));

		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		textArea = new JTextArea(10, 35);
		textArea.setText(text);
		textArea.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release because platforms differ
				// in which of these events reports it.
				if (e.isPopupTrigger())
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		});

		ExtendedJScrollPane scrollPane = new ExtendedJScrollPane(textArea);

		popupMenu = new JPopupMenu();

		// The menu reuses the text area's own clipboard and select-all actions from its ActionMap,
		// only renaming them with localized labels.
		Action cutAction = textArea.getActionMap().get("cut-to-clipboard");
		cutAction.putValue(Action.NAME, I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_data_editor_text_cell_editor.cut.label"));
		popupMenu.add(cutAction);

		Action copyAction = textArea.getActionMap().get("copy-to-clipboard");
		copyAction.putValue(Action.NAME, I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_data_editor_text_cell_editor.copy.label"));
		popupMenu.add(copyAction);

		Action pasteAction = textArea.getActionMap().get("paste-from-clipboard");
		pasteAction.putValue(Action.NAME, I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_data_editor_text_cell_editor.paste.label"));
		popupMenu.add(pasteAction);

		popupMenu.add(new JSeparator());

		Action selectAllAction = textArea.getActionMap().get("select-all");
		selectAllAction.putValue(Action.NAME, I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_data_editor_text_cell_editor.selectall.label"));
		popupMenu.add(selectAllAction);

		final JButton applyButton = new JButton(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_data_editor_text_cell_editor.apply.label"));
		applyButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_data_editor_text_cell_editor.apply.tip"));
		applyButton.setIcon(SwingTools.createIcon("24/"
				+ I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.apply.icon")));
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				text = textArea.getText();
				setVisible(false);
			}
		});

		final JButton cancelButton = new JButton(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_data_editor_text_cell_editor.cancel.label"));
		cancelButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(),
				"gui.dialog.enterprise_data_editor_text_cell_editor.cancel.tip"));
		cancelButton.setIcon(SwingTools.createIcon("24/"
				+ I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.cancel.icon")));
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		textArea.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Comparing for equality with CTRL_DOWN_MASK means only Ctrl may be held, so
				// Ctrl+Shift+Enter does not apply.
				if (e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK && e.getKeyCode() == KeyEvent.VK_ENTER)
					applyButton.doClick();
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					cancelButton.doClick();
			}
		});

		// In row 0 the scroll pane spans both columns and takes all extra space in both
		// directions.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10, 5, 5, 10);
		add(scrollPane, gbc);

		// In row 1, Apply sits at the west of column 0 and Cancel at the east of column 1, with
		// extra width split evenly between them.
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.5;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		add(applyButton, gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		add(cancelButton, gbc);

		pack();

		// Centres the dialog within the screen size reported by the default toolkit; for a 1920
		// pixel wide screen and a 400 pixel wide dialog, x = (1920 - 400) / 2 = 760.
		int x = (Toolkit.getDefaultToolkit().getScreenSize().width - getWidth()) / 2;
		int y = (Toolkit.getDefaultToolkit().getScreenSize().height - getHeight()) / 2;
		setLocation(x, y);

		// Because the dialog is modal, setVisible(true) in show blocks until Apply or Cancel hides
		// it.
		setModal(true);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}

	public void show(String string) {
		if (string == null)
			string = "";

		// The result is reset here so that cancelling returns the text passed in, not the result
		// of an earlier edit.
		text = string;
		textArea.setText(string);
		textArea.requestFocusInWindow();
		try {
			// Puts the caret after the last character so typing continues at the end of the text.
			textArea.setCaretPosition(textArea.getText().length());
		} catch (IllegalArgumentException e) {
			// the caret simply stays where it is
		}
		setVisible(true);
	}

	public String getText() {
		return text;
	}

	/**
	 * The first call builds the dialog with the application frame as its owner; later calls return
	 * the same object.
	 */
	public static TextEditorDialog getInstance() {
		if (ted == null)
			ted = new TextEditorDialog();
		return ted;
	}
}
