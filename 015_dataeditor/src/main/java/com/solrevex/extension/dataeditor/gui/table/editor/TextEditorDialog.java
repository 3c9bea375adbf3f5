/*
 * Provides one shared modal dialog for editing longer text: getInstance builds it once, show loads
 * a string into the text area and blocks until the dialog is hidden, and getText then returns the
 * result. The apply button, or Ctrl+Enter, copies the area's text into the text field before
 * hiding; cancel, Escape and the window close button only hide, so text keeps what show stored. A
 * context menu on the area offers cut, copy, paste and select all.
 */
package com.solrevex.extension.dataeditor.gui.table.editor;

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

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/**
 * More comfortable editor for Strings and textual content.
 */
public class TextEditorDialog extends JDialog {

	private JTextArea textArea;
	private JPopupMenu popupMenu;
	/**
	 * Holds the value getText returns; show sets it and only apply replaces it.
	 */
	private String text = "";
	/**
	 * Built lazily by getInstance and reused for every later call.
	 */
	private static TextEditorDialog ted;

	private static final long serialVersionUID = -6470071417397422228L;

	/**
	 * Constructor. GUI setup.
	 */
	private TextEditorDialog() {
		super(MainFrame.getApplicationFrame());
		this.setTitle(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.title"));
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// text area
		textArea = new JTextArea(10, 35);
		textArea.setText(this.text);
		textArea.addMouseListener(new MouseAdapter(){

			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release because which of the two
				// carries it differs by platform.
				if (e.isPopupTrigger()) {
					popupMenu.show(textArea, e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popupMenu.show(textArea, e.getX(), e.getY());
				}
			}

		});
		
		ExtendedJScrollPane scrollPane = new ExtendedJScrollPane(textArea);
		scrollPane.setBorder(null);
	
		// popup menu for text area
		this.popupMenu = new JPopupMenu();
		// Takes the text area's own editing actions so the menu entries act on its selection and
		// the clipboard; only their display names are replaced.
		Action cutAction = textArea.getActionMap().get("cut-to-clipboard");
		cutAction.putValue(Action.NAME, I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.cut.label"));
		popupMenu.add(cutAction);
		Action copyAction = textArea.getActionMap().get("copy-to-clipboard");
		copyAction.putValue(Action.NAME, I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.copy.label"));
		popupMenu.add(copyAction);
		Action pasteAction = textArea.getActionMap().get("paste-from-clipboard");
		pasteAction.putValue(Action.NAME, I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.paste.label"));
		popupMenu.add(pasteAction);
		popupMenu.add(new JSeparator());
		Action selectAllAction = textArea.getActionMap().get("select-all");
		selectAllAction.putValue(Action.NAME, I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.selectall.label"));
		popupMenu.add(selectAllAction);

		// buttons
		JButton applyButton = new JButton(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.apply.label"));
		applyButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.apply.tip"));
		applyButton.setIcon(SwingTools.createIcon("24/"+I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.apply.icon")));
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only this path changes text, so getText reflects the area's contents only after
				// an apply.
				text = textArea.getText();
				setVisible(false);

			}
		});
		JButton cancelButton = new JButton(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.cancel.label"));
		cancelButton.setToolTipText(I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.enterprise_data_editor_text_cell_editor.cancel.tip"));
		cancelButton.setIcon(SwingTools.createIcon("24/"+I18N.getMessage(I18N.getGUIBundle(), "gui.dialog.global.cancel.icon")));
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}

		});
		textArea.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// STRG + Enter
				if ((e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK)
						&& e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Reached only when the modifiers equal Ctrl exactly, so Ctrl+Shift+Enter does
					// not apply.
					applyButton.doClick();
				}
				// ESC
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					cancelButton.doClick();
				}
			}

		});

		// add panels and configure layout
		gbc.gridx = 0;
		// Row 0 holds the scroll pane across both columns, taking all extra space; row 1 puts
		// apply at the west of column 0 and cancel at the east of column 1, each column getting
		// half the extra width.
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10, 5, 5, 10);
		this.add(scrollPane, gbc);

		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.5;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		this.add(applyButton, gbc);

		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		this.add(cancelButton, gbc);

		// operation to center the dialog and display
		this.pack();
		// Centers on the screen from the packed size, e.g. a 1920 wide screen and a 400 wide
		// dialog give x = 760.
		int x = (Toolkit.getDefaultToolkit().getScreenSize().width - this.getWidth()) / 2;
		int y = (Toolkit.getDefaultToolkit().getScreenSize().height - this.getHeight()) / 2;
		this.setLocation(x, y);
		// Modality makes setVisible(true) in show block until a button, key or the close button
		// hides the dialog.
		this.setModal(true);
		// Closing hides instead of disposing, so the single instance can be shown again.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * Shows and initializes the editor.
	 * 
	 * @param string
	 */
	public void show(String string) {
		// Null is treated as empty text.
		if(string == null){
			string = "";
		}
		this.text = string;
		this.textArea.setText(string);
		this.textArea.requestFocusInWindow();
		try{
			// Puts the caret after the last character, e.g. at 5 for "hello", so typing appends.
			this.textArea.setCaretPosition(textArea.getText().length());
		} catch(IllegalArgumentException e){/* do nothing */}
		this.setVisible(true);
	}

	/**
	 * Returns the text (always this.text, even if the dialog was closed by clicking the x button).
	 * 
	 * @return
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Returns the Singleton instance of this class.
	 * 
	 * @return
	 */
	public static TextEditorDialog getInstance() {
		// Later calls return the same object, so every caller shares its text and state.
		if (TextEditorDialog.ted == null) {
			TextEditorDialog.ted = new TextEditorDialog();
		}

		return TextEditorDialog.ted;
	}
}
